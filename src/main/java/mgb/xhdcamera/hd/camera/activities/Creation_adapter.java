/*
 * Shows a grid of saved image files, one cell per path in the list the activity hands in. getView
 * inflates a cell or reuses one, sizes it from the screen, and loads a thumbnail with Glide. It
 * then binds three tap actions: a full-screen preview dialog, a share chooser and a delete
 * confirmation. The adapter keeps the caller's list rather than a copy, so a delete removes the
 * path from that same list before notifyDataSetChanged redraws the grid. Each listener captures
 * its position and reads the list only when the tap happens.
 */
package mgb.xhdcamera.hd.camera.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import mgb.xhdcamera.hd.camera.R;
import mgb.xhdcamera.hd.camera.utils.Utilities;

public class Creation_adapter extends BaseAdapter {
    /**
     * Holds file paths, used both as File paths and as URIs. The constructor replaces this initial
     * list with the caller's own list object, so removals here are seen by the caller too.
     */
    ArrayList<String> imagegallary = new ArrayList<>();
    MediaMetadataRetriever metaRetriever;
    private Activity activity;
    private int imageSize;
    private static LayoutInflater inflater;
    SparseBooleanArray mSparseBooleanArray;
    View vi;

    /**
     * Caches a cell's child views in the cell's tag, so a recycled cell needs no fresh
     * findViewById calls.
     */
    static class ViewHolder {
        public FrameLayout frm;
        LinearLayout imgDelete;
        ImageView imgIcon;
        LinearLayout imgShare;

        ViewHolder() {
        }
    }

    public long getItemId(int i) {
        return i;
    }

    public Object getItem(int i) {
        // Returns the position itself as a boxed Integer, not the path; read imagegallary directly
        // to get the file.
        return i;
    }

    public Creation_adapter(Activity activity, ArrayList<String> imagegallary) {
        this.activity = activity;
        this.imagegallary = imagegallary;
        // The field is static, so each new adapter replaces the inflater that all instances share.
        inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        this.mSparseBooleanArray = new SparseBooleanArray(this.imagegallary.size());
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        View cell;
        ViewHolder viewHolder;
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        if (view == null) {
            cell = LayoutInflater.from(this.activity).inflate(R.layout.list_creation, viewGroup, false);
            viewHolder = new ViewHolder();
            // Each new cell is half the screen wide and 80 pixels less than half its height; on a
            // 1080x1920 display that is 540 by 880 pixels.
            cell.setLayoutParams(new AbsListView.LayoutParams(widthPixels / 2, (heightPixels / 2) - 80));
            viewHolder.frm = cell.findViewById(R.id.frm);
            viewHolder.imgIcon = cell.findViewById(R.id.imgIcon);
            viewHolder.imgDelete = cell.findViewById(R.id.imgDelete);
            viewHolder.imgShare = cell.findViewById(R.id.imgShare);
            cell.setTag(viewHolder);
        } else {
            cell = view;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Opens a translucent, title-less dialog sized to the whole display that shows the tapped
        // image; a touch outside it closes it.
        viewHolder.imgIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Dialog dialog = new Dialog(Creation_adapter.this.activity, android.R.style.Theme_Translucent_NoTitleBar);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Creation_adapter.this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Must be requested before setContentView, or the platform throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The status bar is hidden while the image shows.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.layout_fullscreen_image);
                dialog.getWindow().setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
                dialog.setCanceledOnTouchOutside(true);
                ((ImageView) dialog.findViewById(R.id.imgDisplay)).setImageURI(Uri.parse(Creation_adapter.this.imagegallary.get(position)));
                dialog.show();
            }
        });
        // Tap, share and delete listeners are reset on every bind so they use the current position,
        // even in recycled views.
        viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/*");
                // The share text joins the app name and package name taken from Utilities.
                intent.putExtra("android.intent.extra.TEXT", Utilities.app_name + " Create By : " + Utilities.package_name);
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(Creation_adapter.this.imagegallary.get(position))));
                Creation_adapter.this.activity.startActivity(Intent.createChooser(intent, "Share Image using"));
            }
        });
        // Deletion happens only after the user confirms with Yes; the other button just cancels
        // the dialog.
        viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Creation_adapter.this.activity, R.style.YourDialogStyle);
                builder.setMessage("Are you sure you want to delete?");
                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the file only if it exists. The path at the captured position is
                        // then dropped whatever the delete returned, the media scanner is asked to
                        // rescan that path, and the grid is refreshed.
                        File file = new File(Creation_adapter.this.imagegallary.get(position));
                        if (file.exists()) {
                            file.delete();
                        }
                        Creation_adapter.this.imagegallary.remove(position);
                        Creation_adapter.this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                        Creation_adapter.this.notifyDataSetChanged();
                        // Once the last image is removed the grid is empty, and a toast tells the
                        // user so.
                        if (Creation_adapter.this.imagegallary.size() == 0) {
                            Toast.makeText(Creation_adapter.this.activity, "No Image Found..", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.create().show();
            }
        });
        // Glide loads the path off the main thread and crops it to fill the cell; a new request on
        // a recycled ImageView replaces the one it had before.
        Glide.with(this.activity).load(this.imagegallary.get(position)).centerCrop().crossFade().into(viewHolder.imgIcon);
        System.gc();
        return cell;
    }

    /**
     * The count follows the live list, so it drops as soon as a delete removes a path.
     */
    public int getCount() {
        return this.imagegallary.size();
    }
}
