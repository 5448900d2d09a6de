/*
 * Shows a full-screen progress screen while the AppConstants instance held in resourceManager
 * downloads resources, then opens MainActivity. The activity turns touches into TouchPoint records
 * in a synchronized queue. The view's own thread runs run(), which calls update() for the state
 * machine and render() for drawing, and removes queued touches through updateControl(). The
 * volatile finished and resumed flags are written by lifecycle callbacks on the UI thread and read
 * by that loop. surfaceCreated() loads the sprites and starts the thread, surfaceChanged() sets
 * the 480x320 layout scale and loads the strings, and surfaceDestroyed() frees the bitmaps.
 */
package com.valvirio.android_googleplay.finalfantasy2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valvirio.ffportal_w.googleplay.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.Logger2;

/**
 * Hosts one ResourceDownloadView as its whole content; the static instance field and the static
 * accessors let the dialog and the inner view reach the running activity.
 */
public class ResourceDownloadActivity extends FragmentActivity {

    /**
     * Assigned in onCreate, and stays null until then; getInstance() and finishFromDialog() depend
     * on it being set.
     */
    public static ResourceDownloadActivity instance = null;
    /**
     * Once true, the render loop in ResourceDownloadView.run() leaves its loop and cancels a
     * download the manager has not reported as done; UI callbacks and the render thread both write
     * it, hence volatile.
     */
    public volatile boolean finished = false;
    /**
     * While false the render loop neither updates nor draws, only sleeping 200 ms per pass.
     */
    public volatile boolean resumed  = false;
    public ResourceDownloadView resourceView;
    /**
     * Coordinates of the latest touch in view pixels, not in the 480x320 layout space that
     * isTouched() works in.
     */
    public float touchX      = 0.0f;
    public float touchY      = 0.0f;
    /**
     * Action code of the latest touch: 1 down, 2 move, 3 up or cancel; actions not listed in
     * onTouchEvent leave the previous value in place.
     */
    public int   touchAction = 0;
    /**
     * FIFO shared by two threads: onTouchEvent appends on the UI thread while updateControl()
     * reads and removes from the front on the render thread, which is why it is a synchronized
     * list.
     */
    public List<TouchPoint> m_touchEvents = Collections.synchronizedList(new LinkedList<TouchPoint>());
    
    /**
     * Source of download state, byte counts, startDownload() and cancel() for the view's state
     * machine.
     */
    public AppConstants resourceManager;
    
    /**
     * Confirmation shown from onBackPressed; only the positive button ends the activity, and the
     * negative one leaves everything running.
     */
    public static class ExitConfirmDialog extends DialogFragment
    {
        /**
         * Builds the dialog from string resources each time it is created, so labels follow the
         * current locale configuration.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            String title         = getResources().getString(R.string.DIG_TITLE);
            String message       = getResources().getString(R.string.DIG_MESSAGE);
            String positiveLabel = getResources().getString(R.string.DIG_POSITIVE);
            String negativeLabel = getResources().getString(R.string.DIG_NEGATIVE);
                    
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.icon_ff2);
            builder.setTitle( title );
            builder.setMessage( message );
            
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener()
            {
                public void onClick(
                        DialogInterface dialog, int whichButton )
                {
                    // Goes through the static instance rather than getActivity(), so it requires
                    // onCreate to have run.
                    ResourceDownloadActivity.finishFromDialog();
                }
            });
            
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener()
            {
                // An empty handler still lets AlertDialog dismiss the dialog on this button.
                public void onClick(
                        DialogInterface dialog, int whichButton )
                {
                }
            });
            
            return builder.create();
        }
    }

    /**
     * Static accessors taking the activity explicitly; the inner view calls them with
     * ResourceDownloadActivity.this.
     */
    public static boolean isFinished( ResourceDownloadActivity activity )
    {
        return activity.finished;
    }

    public static boolean setFinished( ResourceDownloadActivity activity, boolean b )
    {
        return ( activity.finished = b );
    }
    
    public static boolean isResumed( ResourceDownloadActivity activity )
    {
        return activity.resumed;
    }

    /**
     * Returns the raw List, so callers cast each element back to TouchPoint.
     */
    public static List getTouchEvents( ResourceDownloadActivity activity )
    {
        return activity.m_touchEvents;
    }
    
    /**
     * Sets finished before calling finish() so the render thread can stop on its next pass instead
     * of waiting for onDestroy.
     */
    public static void finishFromDialog()
    {
        ResourceDownloadActivity.getInstance().finished = true;
        ResourceDownloadActivity.getInstance().finish();
    }
    
    public static ResourceDownloadActivity getInstance()
    {
        return instance;
    }
    
    /**
     * Does not call super, so Back never closes the screen directly; only the dialog's positive
     * button does.
     */
    public void onBackPressed()
    {
        new ExitConfirmDialog().show(getSupportFragmentManager(), "alert_dialog");
    }

    /**
     * instance is set before the view is built; the view's constructor only registers the surface
     * callback, and the render thread starts later in surfaceCreated().
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        instance = this;
        
        resourceManager = AppConstants.getInstance(this);

        Logger2.debug("ResourceDownloadActivity onCreate", "resource Download");
        resourceView = new ResourceDownloadView(this);
        setContentView(resourceView);
    }
    
    /**
     * Setting finished here covers every exit path, including the system destroying the activity,
     * so the render loop always ends and an unfinished download is cancelled.
     */
    public void onDestroy()
    {
        super.onDestroy();
        finished = true;
        Logger2.debug("ResourceDownloadActivity", "onDestroy()");
    }

    public void onPause()
    {
        super.onPause();
        // Makes the render loop idle without touching the surface, which may be unusable while
        // paused.
        resumed = false;
        Logger2.debug("ResourceDownloadActivity", "onPause()");
    }
    
    public void onResume()
    {
        super.onResume();
        resumed = true;
        // Immersive flags are applied only on KitKat or later and only when the smallest screen
        // width is at least 600 dp.
        if( resourceView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
           getResources().getConfiguration().smallestScreenWidthDp >= 600 )
        {
            resourceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    
    /**
     * Records every event in the queue, including moves, so updateControl() sees press, drag and
     * release in order.
     */
    public boolean onTouchEvent( MotionEvent me )
    {
        switch( me.getAction() )
        {
        case MotionEvent.ACTION_DOWN:
            touchAction = 1;
            break;
        case MotionEvent.ACTION_UP:
            touchAction = 3;
            break;
        case MotionEvent.ACTION_MOVE:
            touchAction = 2;
            break;
        // Cancel is treated exactly like a release (code 3), so it resets touchPhase and can
        // complete a button press in updateControl().
        case MotionEvent.ACTION_CANCEL:
            touchAction = 3;
            break;
        }
        
        touchX = me.getX();
        touchY = me.getY();
        m_touchEvents.add( new TouchPoint( touchX, touchY, touchAction ) );
        
        // The return value of the base implementation is passed through unchanged.
        return super.onTouchEvent( me );
    }
    
    /**
     * Re-applies immersive mode after any interaction, since touching the screen can bring the
     * system bars back.
     */
    public void onUserInteraction()
    {
        applyImmersiveMode(resourceView);
    }
    
    public void onWindowFocusChanged(boolean hasFocus)
    {
        applyImmersiveMode(resourceView);
    }

    /**
     * Does nothing for a null view; the flags themselves are applied only on screens at least 600
     * dp wide, and each call installs a fresh listener in place of the last one.
     */
    public final void applyImmersiveMode(final View view )
    {
        if( view == null )
        {
            return;
        }
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            if( getResources().getConfiguration().smallestScreenWidthDp >= 600 )
            {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION    |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            
            // Re-apply the flags whenever the system UI visibility changes
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                    {
                        view.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION    |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            });
        }
    }

    /**
     * Immutable-by-use snapshot of one touch, kept in view pixels together with its action code
     * (1, 2 or 3).
     */
    public class TouchPoint
    {
        public float pointX;
        public float pointY;
        public int   action;
        
        public TouchPoint( float x, float y, int act )
        {
            pointX = x;
            pointY = y;
            action = act;
        }
    }
    
    /**
     * Draws into a fixed 480x320 layout space that surfaceChanged() maps onto the surface with a
     * uniform scale and centring offsets. All positions passed to the draw helpers are in that
     * layout space.
     */
    public class ResourceDownloadView extends SurfaceView implements SurfaceHolder.Callback, Runnable
    {
        /**
         * One bitmap loaded from assets, plus a Paint, Matrix and rectangles reused on every draw,
         * so drawing allocates nothing per frame.
         */
        public class SpriteImage
        {
            public Bitmap bitmap;
            public BitmapDrawable drawable;
            public Paint paint;
            public Matrix matrix;
            public Rect srcRect;
            public RectF dstRect;
            
            public SpriteImage()
            {
                bitmap      = null;
                drawable    = null;
                paint       = new Paint();
                matrix      = new Matrix();
                srcRect     = new Rect();
                dstRect     = new RectF();
            }
            
            /**
             * Returns 0 on success and -1 if the asset cannot be opened or closed; a stream that
             * decodes to no image leaves bitmap null, and every draw method then skips it.
             */
            public int load( String filename )
            {
                AssetManager m = getResources().getAssets();
                InputStream in = null;
                try
                {
                    in = m.open( filename );
                    bitmap = BitmapFactory.decodeStream( in );
                }
                catch( IOException e )
                {
                    Logger2.error( "ResourceDownloadActivity Image", e.toString() );
                    return( -1 );
                } 
                finally
                {
                    // A return in this finally block replaces the outcome of the try, so a close
                    // failure turns a successful load into -1.
                    try
                    {
                        if( in != null )
                        {
                            in.close();
                        }
                    }
                    catch( IOException e )
                    {
                        Logger2.error( "ResourceDownloadActivity Image", e.toString() );
                        return( -1 );
                    }
                }
                
                return( 0 );
            }
            
            /**
             * Recycles and nulls the bitmap, so later draws become no-ops until load() runs again.
             */
            public void release()
            {
                if( bitmap != null )
                {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            public void setAntiAlias( boolean b )
            {
                paint.setAntiAlias( b );
            }
            
            public void setFilterBitmap( boolean b )
            {
                paint.setFilterBitmap( b );
            }
            
            public void setAlpha( int a )
            {
                paint.setAlpha( a );
            }
            
            /**
             * Draws at natural size with the top-left corner at layout point (x, y).
             */
            public void draw( Canvas c, float x, float y )
            {
                drawScaled( c, x, y, 1, 1 );
            }
            
            /**
             * Scales by the layout scale times (sx, sy) and then translates, so (x, y) is the
             * top-left corner; with scale 2 and offsetX 0, x = 89 lands at pixel 178.
             */
            public void drawScaled( Canvas c, float x, float y, float sx, float sy )
            {
                if( bitmap == null )
                {
                    return;
                }
                
                matrix.reset();
                
                matrix.postScale(  scale * sx,  scaleY * sy );
                matrix.postTranslate( offsetX + scale * x, offsetY + scaleY * y );
                c.drawBitmap( bitmap, matrix, paint );
            }
            
            /**
             * Uniform form of drawCenteredScaled(), with one ratio for both axes.
             */
            public void drawCentered( Canvas c, float sx, float sy, float ratio )
            {
                if( bitmap == null )
                {
                    return;
                }
                
                drawCenteredScaled( c, sx, sy, ratio, ratio );
            }
            
            public void drawCenteredScaled( Canvas c, float sx, float sy, float rx, float ry )
            {
                if( bitmap == null )
                {
                    return;
                }
                
                matrix.reset();
                
                // Moving the bitmap's centre to the origin first makes the following scale act
                // about the centre; integer division drops half a pixel on odd sizes.
                matrix.postTranslate( -bitmap.getWidth() / 2, -bitmap.getHeight() / 2 );
                matrix.postScale( scale * rx, scaleY * ry );
                // Example: a 90-pixel-wide bitmap at ratio 2/3 with scale 2 spans 120 pixels,
                // centred at offsetX + 340 for sx = 170.
                matrix.postTranslate(  offsetX + scale * sx, offsetY + scaleY * sy );
                c.drawBitmap( bitmap, matrix, paint );
            }
            
            /**
             * (dx, dy) is the centre and (dw, dh) the size of the destination in layout units,
             * while (sx, sy, sw, sh) select a source rectangle in bitmap pixels, as used for
             * sprite-sheet frames.
             */
            public void drawFrame( Canvas c, float dx, float dy, float dw, float dh, int sx, int sy, int sw, int sh )
            {
                if( bitmap == null )
                {
                    return;
                }
                
                final float rx = scale;
                final float ry = scaleY;
                
                // Converts the centre to the top-left corner before scaling: dx = 240 and dw = 48
                // give layout x 216.
                dx = offsetX + rx * ( dx - dw / 2 );
                dy = offsetY + ry * ( dy - dh / 2 );

                srcRect.set( sx, sy, sx + sw, sy + sh );
                dstRect.set( dx, dy, dx + ( rx * dw ), dy + ( ry * dh ) );
                c.drawBitmap( bitmap, srcRect, dstRect, paint );
            }
        };
        
        /**
         * Placeholders that let render() run before surfaceChanged() has loaded the real strings;
         * with them, no text or lines are drawn.
         */
        public final String emptyStr = "";
        public final String emptyLines[] = {};
        
        /**
         * Number of frames to keep fading to black after the manager reports STATE_DONE, before
         * MainActivity is started.
         */
        public int countdown = 40;

        public SurfaceHolder surfaceHolder;
        public Thread thread;
        /**
         * Defaults only; surfaceChanged() replaces them with the real surface size.
         */
        public int viewWidth  = 1920;
        public int viewHeight = 1080;
        
        /**
         * Created in surfaceCreated() before the thread starts, and render() and the text helpers
         * use them without null checks.
         */
        public Paint paint;
        public Matrix matrix;
        
        /**
         * Layout-to-pixel factor; surfaceChanged() always sets scaleY to the same value, so the
         * layout keeps its 3:2 proportions.
         */
        public float scale   = 1.0f;
        public float scaleY  = 1.0f;
        public float offsetX = 0.0f;
        public float offsetY = 0.0f;

        /**
         * Counts active loop passes; state 0 waits for it to reach 30.
         */
        public int frameCount = 0;
        /**
         * drawCount counts frames actually posted, and fps is derived from it in run() about once
         * per second.
         */
        public int drawCount  = 0;
        public float fps      = 0.0f;
        
        /**
         * States: 0 intro, 1 start download, 2 downloading, -1 error overlay, 3 overlay fading out
         * before pendingState, 100 done, 200 finishing.
         */
        public int         state = 0;
        /**
         * 0 means no error; a negative code picks the error message and, while nonzero, makes the
         * overlay fade in.
         */
        public int         result = 0;
        /**
         * Target state that state 3 switches to once the overlay has fully faded.
         */
        public int         pendingState = 0;
        
        public int totalSize     = 0;
        public int downloadSize  = 0;
        
        /**
         * Fraction from 0 to 1, clamped in update(), driving both the bar width and the percentage
         * text.
         */
        public float  progress   = 0.0f;
        
        public Resources resources = null;
        
        public String downloadingStr      = emptyStr;
        public String errorStr[]          = emptyLines;
        public String connectErrorStr[]   = emptyLines;
        public String retryStr[]          = emptyLines;
        public String finishStr[]         = emptyLines;
        
        /**
         * Points at either errorStr or connectErrorStr, as chosen by update() from result.
         */
        public String currentErrorStr[]   = emptyLines;

        /**
         * 0 means no press, 2 means a press started on the left button, and 1 means it started on
         * the right one; a release counts only on the button where the press began.
         */
        public int touchPhase = 0;
        public boolean rightPushed = false;
        public boolean leftPushed = false;
        /**
         * Frames spent in state 200; the activity finishes when it reaches 10.
         */
        public int errorFrame = 0;
        /**
         * Advances only in states 1 and 2, and picks the character animation frame.
         */
        public int animFrame = 0;
        /**
         * Alpha of the error overlay, 0 to 255, stepping by 25 per frame.
         */
        public int overlayFrame = 0;

        /**
         * cross_frame is the alpha of a black cover drawn over everything; while cross_in is true
         * it drops 8 per frame, so from 255 the screen clears in 32 frames, and when false it
         * climbs back to opaque.
         */
        public boolean cross_in = true;
        public int cross_frame = 255;

        public SpriteImage activeSprite;
        public SpriteImage noactiveSprite;
        public SpriteImage charSprite;
        public SpriteImage progSprite1;
        public SpriteImage progSprite2;
        public SpriteImage errorSprite;

        /**
         * Only empty sprites are created here; bitmaps are loaded in surfaceCreated() and freed in
         * surfaceDestroyed().
         */
        public ResourceDownloadView( Context context )
        {
            super( context );
            
            resources = context.getResources();
            surfaceHolder = getHolder();
            surfaceHolder.setFormat( PixelFormat.RGBA_8888 );
            surfaceHolder.addCallback( this );
            
            activeSprite   = new SpriteImage();
            progSprite1    = new SpriteImage();
            progSprite2    = new SpriteImage();
            charSprite     = new SpriteImage();
            errorSprite    = new SpriteImage();
            noactiveSprite = new SpriteImage();
            touchPhase = 0;
            rightPushed = false;
            leftPushed = false;
            errorFrame = 0;
            animFrame = 0;
            overlayFrame = 0;
            
            countdown = 40;
            
        }

        /**
         * The regex is an escaped newline, so "A\nB" becomes {"A", "B"} and text without a newline
         * gives a one-element array.
         */
        public final String[] split_enter(String src)
        {
            return src.split("\\\n");
        }

        /*
         * Returns 2 when the left (finish) button is released,
         * 1 when the right (retry) button is released, otherwise -1.
         */
        public final int updateControl()
        {
            // Processes queued touches oldest first, removing each one; it stops at the first
            // touch that yields a result and leaves later ones queued. leftPushed and rightPushed
            // are reset per touch, so they reflect the latest touch handled.
            int retval = -1;
            
            while( getTouchEvents(ResourceDownloadActivity.this).size() > 0 )
            {
                TouchPoint effect = (TouchPoint)(getTouchEvents(ResourceDownloadActivity.this).get( 0 ));
                leftPushed = false;
                // Left button area: x 104.67 to 235.33 and y 194.67 to 237.33, centred on (170,
                // 216) where render() draws it; e.g., a press then release at (150, 210) returns
                // 2.
                if( isTouched( effect.pointX, effect.pointY, 104.666664f, 194.66667f, 130.66667f, 42.666668f ) )
                {
                    if( touchPhase == 0 && effect.action == 1 )
                    {
                        touchPhase = 2;
                    }
                    if( touchPhase == 2 )
                    {
                        leftPushed = true;
                        if ( effect.action == 3 )
                        {
                            retval = 2;
                        }
                    }
                }
                
                rightPushed = false;
                // Right button area is the same size, centred on (310, 216); a press that began on
                // the left leaves touchPhase at 2, so releasing here returns nothing.
                if( isTouched( effect.pointX, effect.pointY, 244.66666f, 194.66667f, 130.66667f, 42.666668f ) )
                {
                    if( touchPhase == 0 && effect.action == 1 )
                    {
                        touchPhase = 1;
                    }
                    if( touchPhase == 1 )
                    {
                        rightPushed = true;
                        if ( effect.action == 3 )
                        {
                            retval = 1;
                        }
                    }
                }
                
                // Any release or cancel, even outside both buttons, clears touchPhase, so the next
                // press starts fresh.
                if ( effect.action == 3 )
                {
                    touchPhase = 0;
                }
                
                getTouchEvents(ResourceDownloadActivity.this).remove( 0 );
                
                if( retval != -1)
                {
                    break;
                }
            }
            return retval;
        
            
        }
        
        /**
         * Layers are drawn back to front: background, progress text, bar, character, the error
         * overlay while its alpha is above zero, and finally the black cross-fade cover over
         * everything.
         */
        public void render(Canvas canvas)
        {
            canvas.drawColor(Color.BLACK);
            paint.setARGB(255,255,255,255);
            paint.setTextSize( 20.0f * scale );
            
            drawTextAt( canvas, downloadingStr, 89.0f, 195.0f, Color.rgb( 0xff, 0xff, 0xff ), 16 );
            {
                float prog = progress * 100.0f;
                // progress 0.1234 prints as "12.34%", centred at layout x 240.
                drawCenteredText( canvas, String.format("%.2f" , prog ) + "%", 240.0f, 195.0f, Color.rgb( 0xff, 0xff, 0xff ), 16 );
            }
            
            progSprite1.draw(canvas, 89.0f, 170.0f);
            // The inner bar sits 2 units inside the frame, and its horizontal factor progress *
            // 298 stretches it from nothing at 0 progress.
            progSprite2.drawScaled(canvas, 89.0f + 2.0f, 170.0f + 2.0f, progress * 298.0f, 1.0f);
            // animFrame / 4 % 12 gives frame 0 to 11, changing every 4 updates; frames 0 to 9 fill
            // row 0 and 10 to 11 start row 1, e.g. animFrame 44 gives frame 11 at source (48, 96).
            charSprite.drawFrame(canvas, 240.0f, 110.0f, 48.0f, 96.0f, 48*((animFrame/4 % 12) % 10), 96* ((animFrame/4 % 12)/10), 48, 96);
            
            int alpha = overlayFrame;
            if( alpha > 0 )
            {
                
                errorSprite.setAlpha( alpha );
                errorSprite.drawCentered(canvas, 240.0f, 160.0f, 2.0f / 3.0f);
                
                // A button shows the active image only while the last handled touch is on it with
                // its press in progress.
                SpriteImage left  = leftPushed  ? activeSprite : noactiveSprite;
                SpriteImage right = rightPushed ? activeSprite : noactiveSprite;
                
                left.setAlpha( alpha );
                right.setAlpha( alpha );
                
                left.drawCentered(canvas, 170.0f, 216.0f, 2.0f / 3.0f);
                right.drawCentered(canvas, 310.0f, 216.0f, 2.0f / 3.0f);
                
                drawLines(canvas, finishStr, 170.0f, 216.0f, Color.argb( alpha, 0xff, 0xff, 0xff ) , 18 );
                drawLines(canvas, retryStr, 310.0f, 216.0f, Color.argb( alpha, 0xff, 0xff, 0xff ), 18 );
                
                drawLines(canvas, currentErrorStr, 240.0f, 90.0f, Color.argb( alpha, 0xff, 0xff, 0xff ), 13 );
            }
            
            
            // At alpha 255 this hides the whole frame, and at 0 it has no effect.
            canvas.drawColor( Color.argb( cross_frame, 0, 0, 0 ) );
            
        }
        
        /**
         * Runs once per active pass on the render thread, reading the manager state once so every
         * branch in a pass sees the same value.
         */
        public void update()
        {
            int downloadState = resourceManager.getState();
            switch( state )
            {
            case -1:
                final int touch;
                // Until the overlay is fully opaque (11 frames from 0), queued touches are thrown
                // away, so taps made during the fade-in never reach the buttons.
                if( overlayFrame < 255 )
                {
                    getTouchEvents(ResourceDownloadActivity.this).clear();
                    touch = -1;
                }
                else
                {
                    touch = updateControl();
                }

                // Codes -1 and -4 share errorStr, and -2 and -3 share connectErrorStr; result 0
                // leaves the previous message.
                switch( result )
                {
                case -4:
                    currentErrorStr = errorStr;
                    break;
                case -3:
                    currentErrorStr = connectErrorStr;
                    break;
                case -2:
                    currentErrorStr = connectErrorStr;
                    break;
                case -1:
                    currentErrorStr = errorStr;
                    break;
                }
                    

                // Both buttons clear result so the overlay fades out in state 3: retry then goes
                // to state 1 and starts the download again, while finish goes to state 200.
                switch( touch )
                {
                case 1:
                    result = 0;
                    state = 3;
                    pendingState = 1;
                    break;
                case 2:
                    result = 0;
                    state = 3;
                    pendingState = 200;
                    break;

                }
                break;
                
            case 0:
            	cross_in = true;
                // frameCount is 1 on the first pass, so the download starts on the 30th update,
                // while the black cover is still fading in.
                if( frameCount >= 30 )
                {
                    state = 1;
                }
                break;

            case 1:
                // startDownload() is called once here, and the state moves to 2 on the same pass
                // so it is not called again next frame.
                result = 0;
                resourceManager.startDownload();

                state = 2;
                break;
                
            // After the manager reports STATE_DONE, the download is treated as complete; the view
            // counts down 40 frames while fading to black, then starts MainActivity and ends this
            // activity.
            case 2:
                if( downloadState == AppConstants.STATE_DONE )
                {
                    if( countdown <= 0 )
                    {
                        // State 100 has no case, so update() does nothing more there apart from
                        // the progress and fade bookkeeping below.
                        state = 100;

                        Intent i = new Intent(ResourceDownloadActivity.this, MainActivity.class);
                        startActivity(i);
                        
                        // Marking the activity finished here ends the loop at once, and run()
                        // skips cancel() because the state is STATE_DONE.
                        ResourceDownloadActivity.this.finish();
                        ResourceDownloadActivity.setFinished(ResourceDownloadActivity.this, true );
                        
                        break;
                    }
                    else
                    {
                		cross_in = false;
                        --countdown;
                    }
                }
                
                // Manager codes become result codes: ERROR_STORAGE gives -4 and ERROR_TRANSFER -3,
                // which decides the message case -1 picks.
                if( downloadState == AppConstants.ERROR_SERVER )
                {
                    state = -1;
                    result = -1;
                }
                else if( downloadState == AppConstants.ERROR_CONNECTION )
                {
                    state = -1;
                    result = -2;
                }
                else if( downloadState == AppConstants.ERROR_STORAGE )
                {
                    state = -1;
                    result = -4;
                }
                else if( downloadState == AppConstants.ERROR_TRANSFER )
                {
                    state = -1;
                    result = -3;
                }

                break;            
                
            case 3:
                // With result 0 the overlay loses 25 per frame, so from 255 this waits 11 frames
                // before the buttons are cleared and the pending state takes over.
                if( overlayFrame <= 0 )
                {
                    state = pendingState;
                    leftPushed = false;
                    rightPushed = false;
                }
                break;
            case 200:
                ++errorFrame;
                if(errorFrame >= 10 )
                {
                    // finish() is called from the render thread; setFinished ends the loop on its
                    // next check.
                    ResourceDownloadActivity.this.finish();
                    ResourceDownloadActivity.setFinished(ResourceDownloadActivity.this, true );
                }
                break;
            }
            
            // While in the error state the bar keeps its last value; otherwise 750 of 1000 gives
            // 0.75, and a total of 0 or less resets the bar to 0.
            if(state != -1)
            {
                downloadSize = resourceManager.getDownloadedSize();
                totalSize    = resourceManager.getTotalSize();
                if(totalSize > 0)
                {
                    progress = ((float)downloadSize) / ((float)totalSize);
                }
                else
                {
                    totalSize    = 1;
                    downloadSize = 0;
                    progress     = 0.0f;
                }
                progress = (progress < 0) ? 0.0f : progress;
                progress = (progress > 1.0f) ? 1.0f : progress;
            }
            
            if(state == 1 || state == 2)
            {
                ++animFrame;
            }
                    
            // A nonzero result fades the overlay in, and result 0 fades it out.
            overlayFrame += result != 0 ? 0x19 : -0x19;
            overlayFrame = overlayFrame > 0xff ? 0xff : overlayFrame;
            overlayFrame = overlayFrame < 0 ? 0 : overlayFrame;
            
        	// The cover clears while cross_in is true and turns opaque again once the final
        	// countdown sets it false.
        	cross_frame = (cross_frame + (cross_in ? -8 : 8));
            cross_frame = cross_frame > 255 ? 255 : cross_frame;
            cross_frame = cross_frame < 0 ? 0 : cross_frame;
        }
        
        /**
         * Left-aligned at layout x; subtracting metrics.top, which is negative, moves the baseline
         * down so the top of the text sits at layout y.
         */
        public final void drawTextAt( Canvas canvas, String strText, float x, float y, int cr, float fontSize  )
        {
            paint.setColor( cr );
            paint.setTextSize( fontSize * scale );
            final Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText( strText,
                    offsetX + x * scale,
                    offsetY + y * scaleY - metrics.top, paint);
        }
        
        /**
         * Centres each line on x and stacks lines one line height (bottom - top) apart, with the
         * first line's vertical centre at y; an empty array draws nothing.
         */
        public final void drawLines( Canvas c, String strLines[], float x, float y, int cr, float fontSize  )
        {
            paint.setColor( cr );
            paint.setTextSize( fontSize * scale );
            
            int lineCount = strLines.length;
            Paint.FontMetrics metrics = null;
            for( int i = 0; i < lineCount; ++i )
            {
                String str = strLines[ i ];
                float width = paint.measureText( str );
                metrics = paint.getFontMetrics();
                c.drawText( str,
                        offsetX + x * scale - width / 2,
                        offsetY + y * scaleY - metrics.top - ( metrics.bottom - metrics.top ) / 2 + ( metrics.bottom - metrics.top ) * i, paint );
            }
        }
        
        /**
         * Same vertical placement as drawTextAt(), but shifted left by half the measured width so
         * the text is centred on x.
         */
        public final void drawCenteredText( Canvas canvas, String strText, float x, float y, int cr, float fontSize  )
        {
            paint.setColor( cr );
            paint.setTextSize( fontSize * scale );
            
            float width = paint.measureText( strText );
            
            final Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText( strText,
                    offsetX + x * scale - width / 2,
                    offsetY + y * scaleY - metrics.top, paint);
        }
        
        /**
         * Maps screen pixels back to layout units and tests a half-open rectangle: with scale 2
         * and offsetX 0, a touch at pixel 340 becomes 170, inside the left button.
         */
        public final boolean isTouched(float fx, float fy, float px, float py, float w, float h )
        {
            float tx = ( fx - offsetX ) / scale;
            float ty = ( fy - offsetY ) / scaleY;
                        
            if( px <= tx && tx < px + w && py <= ty && ty < py + h )
            {
                return true;
            }
            return false;
        }
        
        /**
         * Paces frames at about 60 per second by carrying timing error from one frame to the next.
         * The first deadline lies 200 ms after start and the first wait is 200 ms, so after the
         * first frame the loop holds until about 400 ms after start; wait then settles near 16.67.
         */
        public void run()
        {
            long nowTime = System.currentTimeMillis();
            long nextTime;
            long prevTime = 0;
            
            float  wait = 200.0f;
            int    countPrevDrawCount = 0;

            nextTime = nowTime + (long)(wait);
            // finished is the only way out of the loop; pausing keeps the thread alive, spinning
            // in the sleeping branch.
            while ( !ResourceDownloadActivity.isFinished( ResourceDownloadActivity.this ) )
            {
                // Read once, as surfaceDestroyed() may clear the field on the UI thread meanwhile.
                final SurfaceHolder holder = surfaceHolder;
                if( !ResourceDownloadActivity.isResumed( ResourceDownloadActivity.this ) ||
                    holder == null )
                {
                    // Surface is not usable while paused, so nothing is drawn
                    wait = 16.0f;
                    
                    nextTime = System.currentTimeMillis() + (long)wait;
                    
                    try
                    {
                        Thread.sleep( 200 );
                    }
                    catch( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // frameCount and update() advance even on frames whose drawing is skipped, so
                    // the state machine keeps real-time pace.
                    ++frameCount;
                    update();

                    // Drawing is skipped while `wait` is not positive, so a loop that is running
                    // behind updates state without rendering until it catches up.
                    // surfaceDestroyed() takes the same lock, so it cannot recycle the sprites
                    // while a frame is drawn.
                    if( wait > 0 )
                    {
                        synchronized( this )
                        {
                            Canvas canvas = holder.lockCanvas();
                            if( canvas != null)
                            {
                                ++drawCount;
                                
                                render(canvas);
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                    
                    nowTime = System.currentTimeMillis();
                    
                    if( nowTime - prevTime >= 1000 )
                    {
                        // Frames posted since the last sample, scaled to one second: 58 draws over
                        // 1000 ms gives 58.
                        fps = ( drawCount - countPrevDrawCount ) * ( 1000.0f / (float)( nowTime - prevTime ) );
                        countPrevDrawCount = drawCount;
                        prevTime = nowTime;
                    }
                    
                    float elapsed;
                    while( true )
                    {
                        nowTime = System.currentTimeMillis();              /* 時間を取得 */
                        elapsed = nowTime - nextTime;                  /* 経過時間計算 */
                            
                        if( elapsed >= wait )
                        {
                            break;
                        }
                        try
                        {
                            Thread.sleep( 0, 500000 );                  /* 0.5 ミリ秒Sleep */
                        }
                        catch( InterruptedException e )
                        {
                            e.printStackTrace();
                        }
                    }
                    // Carry the difference to a 60 fps frame over to the next frame
                    wait += 16.666666f - elapsed;
                        
                    // The floor keeps a long stall from leaving a deep debt, limiting how many
                    // update-only frames follow it.
                    wait = ( wait <= -66.666664f ) ? -66.666664f : wait;
                        
                    // The next frame is measured from the moment this one's wait ended, not from
                    // its planned time.
                    nextTime = nowTime;
                }
            }

            // On leaving the loop the download is cancelled unless the manager reports STATE_DONE,
            // so backing out or finishing from the error overlay stops a transfer still in
            // progress.
            if( ResourceDownloadActivity.isFinished( ResourceDownloadActivity.this ) )
            {
                // A download the manager reports as done is left alone; any other state is
                // cancelled.
                if ( resourceManager.getState() != AppConstants.STATE_DONE)
                {
                    resourceManager.cancel();
                }
            }
        }
        
        /**
         * Fits the 480x320 layout into the surface without distortion and centres it on the longer
         * axis. For 1920x1080, the factors are 4 and 3.375, so scale is 3.375 and offsetX = (1920
         * - 1620) / 2 = 150.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            surfaceHolder = holder;
            viewWidth = width;
            viewHeight = height;
            final float fScaleX = (float)viewWidth / 480.0f;
            final float fScaleY = (float)viewHeight / 320.0f;
            if(fScaleX > fScaleY)
            {
                scale   = fScaleY;
                offsetX = ( (float)viewWidth  - 480.0f  * scale ) / 2;
                offsetY = 0.0f;
                scaleY  = fScaleY;
            }
            else
            {
                scale   = fScaleX;
                offsetY = ( (float)viewHeight - 320.0f * scale ) / 2;
                offsetX = 0.0f;
                scaleY  = fScaleX;
            }
            
            
            if( resources != null )
            {
                // Strings are loaded here rather than in the constructor; until this runs,
                // render() draws the empty placeholders.
                downloadingStr    = resources.getString(R.string.res_download_downloading);
                errorStr          = split_enter(resources.getString(R.string.res_download_error));
                connectErrorStr   = split_enter(resources.getString(R.string.res_download_connection_error));
                retryStr          = split_enter(resources.getString(R.string.res_download_retry));
                finishStr         = split_enter(resources.getString(R.string.res_download_finish));
                
            }
        }
        
        /**
         * Creates paint before starting the thread, because render() uses it unchecked. The thread
         * is started only once, so when the surface comes back after surfaceDestroyed(), the
         * bitmaps are reloaded and the same thread carries on.
         */
        public void surfaceCreated(SurfaceHolder holder)
        {
            surfaceHolder = holder;
            paint = new Paint();
            matrix = new Matrix();
            paint.setAntiAlias( true );
            // Load results are not checked; a sprite whose image failed to load is simply skipped
            // by its draw methods.
            activeSprite.load( "active.png" );
            progSprite1.load( "bar1.png" );
            progSprite2.load( "bar2.png" );
            charSprite.load( "cli_l_b.png" );
            errorSprite.load( "errorbg.png" );
            noactiveSprite.load( "noactive.png" );

            charSprite.setFilterBitmap( true );
            charSprite.setAntiAlias( true );
            progSprite1.setFilterBitmap( true );
            progSprite1.setAntiAlias( true );
            progSprite2.setFilterBitmap( true );
            progSprite2.setAntiAlias( true );

            activeSprite.setFilterBitmap( true );
            activeSprite.setAntiAlias( true );
            noactiveSprite.setFilterBitmap( true );
            noactiveSprite.setAntiAlias( true );
            errorSprite.setFilterBitmap( true );
            errorSprite.setAntiAlias( true );
            if (thread == null)
            {
                thread = new Thread(this);
                thread.start();
            }
        }
        
        /**
         * Clearing surfaceHolder makes the loop stop drawing; the lock waits for a frame that
         * render() is still drawing before its bitmaps are recycled.
         */
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Locks on the view, as run() does around each frame.
            synchronized( this )
            {
                surfaceHolder = null;
                activeSprite.release();
                progSprite1.release();
                progSprite2.release();
                charSprite.release();
                errorSprite.release();
                noactiveSprite.release();
            }
        }
    }
}
