package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.concurrent.locks.ReentrantLock;

import uk.co.galravo.homebaseapp.R;

/**
 * A TextView whose font and size come from a style name (H1, H2, B1, B2, B3, B4 or B1_bold). The
 * name comes from the constructor or from the "fonts" attribute in XML.
 */
public class CustomTextView extends TextView {
	
    public class FontNotFoundException extends IllegalStateException {

        private static final long serialVersionUID = 1L;

        public FontNotFoundException(final String aFontName) {
            super("Font: " + aFontName + " not found");
        }

    }

    /**
     * Each Typeface is static, so it is loaded from assets at most once per process and shared by
     * every instance.
     */
    private static Typeface homebaseLight;
    public static final String homebaseLightName = "homebase_light.otf";
    
    private static Typeface homebaseRegular;
    public static final String homebaseRegularName = "homebase_regular.otf";
    
	private static ReentrantLock lock = new ReentrantLock();

    /**
     * Constructor
     * @param context Required by super, used to generate new Typefaces.
     * @param typeface Text style name e.g. H1, B2.
     */
    public CustomTextView(Context context, String typeface) {
        super(context);
        setFontByTypeface(context, typeface);
    }

    /**
     * Constructor
     * @param context Required by super, used to generate new Typefaces.
     * @param attrs Should include the custom 'fonts' attribute with a text style name e.g. H1, B2.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        //Let's not do this if we're only needing a Typeface for the IDE preview.
		if (!isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fonts);
			// Reads the first attribute of the fonts styleable. If it is missing, the result is
			// null and setFontByTypeface throws.
			String typeface = a.getString(R.styleable.fonts_fonts);
			a.recycle();
			setFontByTypeface(context, typeface);
		}
    }


	public void setFontByTypeface(Context context, String typeface) {
		
        // Names are matched ignoring case. Null or any unlisted name throws
        // IllegalArgumentException.
        if (typeface == null) {
			throw new IllegalArgumentException("Should be H1, H2, B1, B2, B3, B4");
		} else if (typeface.equalsIgnoreCase("H1")) {
			setFont(context, homebaseLightName, R.dimen.text_h1);
		} else if (typeface.equalsIgnoreCase("H2")) {
			setFont(context, homebaseLightName, R.dimen.text_h1);
		} else if (typeface.equalsIgnoreCase("B1")) {
			setFont(context, homebaseLightName, R.dimen.text_b1);
		}else if (typeface.equalsIgnoreCase("B2")) {
			setFont(context, homebaseLightName, R.dimen.text_b2);
		}else if (typeface.equalsIgnoreCase("B3")) {
			setFont(context, homebaseRegularName, R.dimen.text_b3);
		}else if (typeface.equalsIgnoreCase("B4")) {
			setFont(context, homebaseRegularName, R.dimen.text_b4);
		}else if (typeface.equalsIgnoreCase("B1_bold")) {
			// Uses the B1 size with the regular font; B1 uses the light font.
			setFont(context, homebaseRegularName, R.dimen.text_b1);
		}else {
			throw new IllegalArgumentException("Should be H1, H2, B1, B2, B3, B4");
		}
		
	}


    /**
     * Retrieve a font asset and set it to the Typeface.
     * @param context
     * @param typeface
     */
    protected void setFont(Context context, String typeface, int fontSize) {
        setTypeface(getTypeface(context, typeface));
        // The dimension is already in pixels, so it is set in pixel units to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(fontSize));
    }

    /**
     * Gets a font from the assets folder.
     * @param context
     * @param fontName
     * @return
     */
    private Typeface getTypeface(final Context context, final String fontName) {
        // Only the two known file names are accepted; any other name throws FontNotFoundException.
        // Each file is read from assets/fonts/.
        if (homebaseLightName.equalsIgnoreCase(fontName)) {
            if (homebaseLight == null) {
            	    lock.lock();
            	    // Checked again while holding the lock, so two threads that both saw null
            	    // still create the Typeface only once.
            	    if(homebaseLight == null){
                	    homebaseLight = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                	}
                	lock.unlock();
            }
            return homebaseLight;
        }else if (homebaseRegularName.equalsIgnoreCase(fontName)) {
            if (homebaseRegular == null) {
        	    lock.lock();
        	    if(homebaseRegular == null){
            	    homebaseRegular = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            	}
            	lock.unlock();
            }
            return homebaseRegular;
        }  else {
            throw new FontNotFoundException(fontName);
        }
    }
    
}
