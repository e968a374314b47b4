/*
 * Builds one video entry for the gallery by inflating a video layout, filling in its title and
 * duration text and sending taps on the play image to the listener the caller passes in. Its
 * gallery callbacks for reset and for becoming active or inactive do nothing, and both touch hooks
 * return true without reading the event.
 */
package uk.co.galravo.homebaseapp.view.gallery.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.view.gallery.IGalleryEventHandler;

public class HBVideoImageView extends LinearLayout implements IGalleryEventHandler {

    private ImageView imgPlay;
    private TextView txtVideoTitle;
    private TextView txtVideoDuration;

    public HBVideoImageView(Context context,
                            String videoTitle,
                            String videoDuration,
                            OnClickListener onClickListener) {
        super(context);

        // Passing this as the root attaches the inflated views to this layout, so the findViewById
        // lookups below can only find them after this call.
        inflate(context, R.layout.media_gallery_video, this);

        imgPlay = (ImageView) findViewById(R.id.img_play_button);
        txtVideoTitle = (TextView) findViewById(R.id.txt_video_title);
        txtVideoDuration = (TextView) findViewById(R.id.txt_video_duration);

        txtVideoTitle.setText(videoTitle);
        txtVideoDuration.setText(videoDuration);

        // Only the play image gets the listener, so taps elsewhere on the entry do not reach it.
        imgPlay.setOnClickListener(onClickListener);

    }

    @Override
    public void reset() {

    }

    @Override
    public void notifyItemActive() {

    }

    @Override
    public void notifyItemInactive() {

    }

    @Override
    public boolean handleOnTouchEvent(MotionEvent ev, float[] xy) {
        return true;
    }

    @Override
    public boolean handleOnInterceptTouchEvent(MotionEvent ev, float[] xy) {
        return true;
    }
}
