/*
 * Static builders for four dialogs: a panel of other apps to open, a plain message with OK, a
 * confirmation for a chosen sound and icon, and a grid of twelve icons to pick from. Each inflates
 * its own layout, wires click handlers that call SocialLinks or a caller-supplied listener, and
 * shows the dialog at once. Nothing is returned, so callers learn the outcome only through the
 * listeners.
 */
package ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obletix.memesoundboard.R;

import app.firebase.RemoteConfigHelper;
import app.sound.SocialLinks;
import app.sound.WidgetHelper;

public abstract class ShareDialogs
{

    public static void showShareDialog(final Activity activity)
    {
        // Created before the layout is wired so the close button's handler can dismiss it.
        AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dlg_app_offers,null);
        View memeGenerator = view.findViewById(R.id.app_meme_generator);
        // Each app tile opens its app through SocialLinks and leaves the dialog open; only the
        // close button dismisses it.
        memeGenerator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openMemeGeneratorApp(activity);
            }
        });

        View gifVideoMeme = view.findViewById(R.id.app_gif_video_meme);
        gifVideoMeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openVideoGifMemeApp(activity);
            }
        });


        View imageCombiner = view.findViewById(R.id.app_image_combiner);
        imageCombiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openImageCombinerApp(activity);
            }
        });


        View brnews = view.findViewById(R.id.app_brnews);
        brnews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openBrNewsMemesApp(activity);
            }
        });

        View demotivPoster = view.findViewById(R.id.app_demotiv_poster);
        demotivPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openDemotivPosterApp(activity);
            }
        });

        // The layout's own close button stands in for dialog buttons, as none are set on this
        // dialog.
        view.findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View backremove = view.findViewById(R.id.app_backremove);
        backremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openBackRemoveApp(activity);
            }
        });

        dialog.setView(view);
        dialog.show();
    }
    
    public static void showMessageDialog(String message, Activity activity)
    {
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        AlertDialog dialog = build.create();
        dialog.setMessage(message);
        // The OK handler is empty; the press only closes the dialog through the standard button
        // behaviour.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 

            }
        });
        dialog.show();
    }

    /**
     * Shows the selected sound's name and icon with a notice of how long the widget stays locked,
     * then reports the choice: OK calls onConfirmed and the layout's cancel button calls
     * onCancelled.
     */
    public static void showSoundDialog(
            Activity activity,
            String selectedName,
            int selectedImageIndex,
            ConfirmListener l
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(null);
        LayoutInflater inflater = activity.getLayoutInflater();
        View customView = inflater.inflate(R.layout.dlg_track_selected,null);
        builder.setView(customView);
        
        ImageView imageView = (ImageView)customView.findViewById(R.id.icon_image);
        TextView textName = (TextView)customView.findViewById(R.id.txt_track_name);
        ImageView iconNoLoop = (ImageView)customView.findViewById(R.id.icon_noloop);

        String messageText = activity.getString(R.string.widgetWillBeLocked);
        String messageText2 = activity.getString(R.string.widgetWillBeLocked2);
        String messageText3 = activity.getString(R.string.widgetUnlockLessLocked);
        String messageText4 = activity.getString(R.string.widgetUnlockLocked);
        // The remote interval is truncated to an int, so 2.5 shows as 2; exactly 1 picks the
        // singular wording, and the text reads first string, number, unit string, then second
        // string.
        int hrs = (int)RemoteConfigHelper.getWidgetLockInterval(activity);
        messageText += " " + hrs + " ";
        if(hrs==1)
            messageText+=messageText3;
        else
            messageText+=messageText4;
        messageText+=messageText2;

        TextView message = (TextView)customView.findViewById(R.id.txt_text);
        message.setText(messageText);
        
        // selectedImageIndex must be a valid index into WidgetHelper.colorIconIds, or an
        // ArrayIndexOutOfBoundsException is thrown.
        imageView.setImageResource(WidgetHelper.colorIconIds[selectedImageIndex]);
        textName.setText(selectedName);
        // The no-loop icon is made visible on every call.
        iconNoLoop.setVisibility(View.VISIBLE);
        
        // The positive button closes the dialog after the callback whether or not a listener was
        // given.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(l!=null)
                    l.onConfirmed();
            }
        });

        // Built before the cancel handler is wired because that handler dismisses this instance.
        AlertDialog dialog = builder.create();
        customView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the cancel tap does nothing and the dialog stays open.
                if(l!=null) {
                    l.onCancelled();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public static void showImagePickerDialog(Activity activity, ImagePickListener listener)
    {
        // Twelve icon views in order; a tap on the view at position i reports index i, from 0 to
        // 11.
        int imageIds[] = {
                R.id.btn_loop1,
                R.id.btn_loop2,
                R.id.btn_loop3,
                R.id.btn_loop4,
                R.id.btn_loop5,
                R.id.btn_loop6,
                R.id.btn_loop7,
                R.id.btn_loop8,
                R.id.btn_loop9,
                R.id.btn_loop10,
                R.id.btn_loop11,
                R.id.btn_loop12
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(null);
        LayoutInflater inflater = activity.getLayoutInflater();
        View customView = inflater.inflate(R.layout.dlg_choose_image,null);
        builder.setView(customView);
        AlertDialog dialog = builder.create();

        for(int i=0; i<imageIds.length; i++) {
            // A fresh final copy per iteration lets each anonymous handler capture its own index.
            final int index = i;
            ImageView imageButton = (ImageView)customView.findViewById(imageIds[i]);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener taps are ignored and the dialog stays open; otherwise
                    // one pick closes it.
                    if(listener!=null) {
                        listener.onImagePicked(index);
                        dialog.dismiss();
                    }
                }
            });
        }

        dialog.show();
    }
    

    public interface ImagePickListener
    {
        void onImagePicked(int imageIndex);
    }

    public interface ConfirmListener
    {
        void onConfirmed();
        void onCancelled();
    }

}
