/*
 * A WebView that reports changes in its rendered content height through EventBus, paired with its
 * CustomWebViewWrapper. Each invalidate checks getContentHeight against the last height posted.
 * Only a new, non-zero height is published as OnEventWebViewHeightSet.
 */
package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

import uk.co.galravo.homebaseapp.event.OnEventWebViewHeightSet;

public class CustomWebView extends WebView {
    
    private CustomWebViewWrapper mWrapper;
    private Boolean settingHeight = false;
    private int heightPX;
    
    public CustomWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomWebView(final Context context, final CustomWebViewWrapper wrapper) {
        super(context);
        this.mWrapper = wrapper;
        // clearCache(false) clears the cache but keeps disk files; rendering is done in software.
        clearCache(false);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    public void setHeight(final int heightPX) {
        
        ViewGroup.LayoutParams p = this.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else {
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        
        this.setLayoutParams(p);
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
        // settingHeight stops nested invalidate calls from re-entering. A height is posted only if
        // it is non-zero and new: 0 during loading is skipped, and a repeated 900 is posted once.
        if (!settingHeight) {
            settingHeight = true;
            final int contentHeight = this.getContentHeight();
            if ((contentHeight != 0) && (contentHeight != heightPX)) {
                heightPX = contentHeight;
                EventBus.getDefault().post(new OnEventWebViewHeightSet(String.valueOf(heightPX), mWrapper));
            }
            settingHeight = false;
        }
    }
    
}
