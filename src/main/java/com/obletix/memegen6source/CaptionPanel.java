/*
 * Composes a meme picture inside an Android view and lets the user arrange text captions and
 * stickers on it by touch. getBitmap rotates and optionally doubles the source image, pads it with
 * coloured borders taken from MemeData, paints stickers and then captions onto that composite, and
 * onDraw scales the result into the view through izracunajKvadrat. izracunajKvadrat also stores
 * razmerje (bitmap pixels per view pixel) and horizontalOffset, which onTouchEvent uses to turn
 * finger positions into composite coordinates for caption and sticker hit tests. Hit tests
 * therefore depend on the last drawn frame. Border changes and resets are recorded as flags that
 * the next getBitmap call consumes. Export and crop reuse the same pipeline without the selection
 * highlight.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obletix.help.DpiHelper;
import com.obletix.help.TextHelper;
import com.obletix.help.TouchManager;
import com.obletix.help.Vector2D;

import java.util.ArrayList;
import java.util.Collections;

public class CaptionPanel extends View {
    private static final String LOG_TAG = "CaptionPanel";
    private static final String TAG_drawText = "drawText";

    /**
     * Shared by all instances and refilled by initFonts on each construction; CaptionData.fontType
     * indexes it directly, so valid font types are 0 to 22.
     */
    public static Typeface[] fontsArray = new Typeface[23];

    public static final int fontSzeMutiplier8 = 8;
    public static final int fontSzeMutiplier4 = 4;
    /**
     * Divisor for the base caption font size: a composite 800 px wide gives a base size of 80
     * before the per-caption size step is applied.
     */
    public static final float fonSizeDelilnik = 10f;

    /**
     * Default caption paddings in composite pixels, scaled by image height divided by 400 but
     * never below these values; a height of 1200 gives factor 3, so top 12 and bottom 42.
     */
    public static final float paddingTop = 4f;
    public static final float paddingBottom = 14f;

    /**
     * Position of the first pointer in composite pixels (view pixel times razmerje); the
     * horizontal offset is not removed here, and each hit test corrects for it on its own.
     */
    private float mLastX = 0;
    private float mLastY = 0;

    /**
     * Composite pixels per view pixel, set by izracunajKvadrat on every draw; it stays 0 until a
     * bitmap has been drawn, so touches before that map to the origin.
     */
    private float razmerje;
    /**
     * Left inset of the drawn image, converted to composite pixels; caption tests add it to the
     * caption edges, and sticker tests subtract it from the touch x.
     */
    private int horizontalOffset = 0;
    private int rotateAngle = 0;

    // razkorak od dotika
    private static final int minTouchHeightDpi = 35;
    /**
     * Smallest hit height or width in composite pixels, recomputed from 35 dp times razmerje so
     * the target keeps the same finger size at any zoom.
     */
    private int minTouchHeightRel = minTouchHeightDpi;
    private static final int multiTouchRangeDpi = 80;
    /**
     * Radius around a sticker centre, in composite pixels, within which both fingers must land for
     * a two-finger pick.
     */
    private int multiTouchRangeDpiRel = multiTouchRangeDpi;

    /**
     * Shrinks the square hit zone of checkIfInOneOfSticker01 to 90 percent of the sticker's larger
     * side.
     */
    private static final float stickerHitZoneFactor = 0.9f;

    /**
     * Index into captionArray of the caption under edit, or -1; it is only valid while the list is
     * not reordered, which is why removeCaption and setCaptions reset it.
     */
    private int selectedCaptionIndex = -1;
    /**
     * Caption startX and startY at the moment the current drag was anchored; moveTextRect adds the
     * finger travel to these, not to the live position.
     */
    private float handleStartX = 0f;
    private float handleStartY = 0f;

    /**
     * Set by drawTextInRect after it moves a centred caption, so onDraw asks for one more frame
     * with the corrected position.
     */
    private boolean doRedraw = false;
    /**
     * Consumed by the next getBitmap call once the new composite size is known; it takes
     * precedence over relocateContent.
     */
    private boolean resetCaptions = false;

    private Paint greenPaint;
    private Paint paint;
    private Context context;

    private DrawDoneListener drawDoneListener = null;
    /**
     * Tracks pointer positions across sticker gestures; onTouchStickers reads press count,
     * movement and the vector between two fingers from it.
     */
    private TouchManager touchManager = null;
    /**
     * Id of the sticker currently being dragged, or -1; ids come from System.currentTimeMillis in
     * addSticker.
     */
    private long selectedStickerId = -1;
    /**
     * Set while a grabbed sticker is being moved, so the finger lifting at the end of that drag is
     * not taken as a caption tap.
     */
    private boolean hasStickerMoved = false;
    private int transparentRedColor = 0;
    private int transparentBlueRedColor = 0;

    /**
     * Larger side of the composite including borders; drawText derives the outline thickness from
     * it.
     */
    private int bitmapSizeField;
    /**
     * Composite size including borders, refreshed by each getBitmap call and used for caption
     * layout.
     */
    private int memeHeightField;
    private int memeWidthField;
    /**
     * Size of the rotated and scaled image before borders are added; used instead of the composite
     * size when memeData.dontAdjustForBorder is set.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Set by any caption drag and never cleared in this class; exposed through
     * getHasCaptionBeenMoved.
     */
    private boolean hasCaptionBeenMoved = false;

    /**
     * Border widths in composite pixels from the last getBitmap call; the previous instance is
     * kept there so relocation can shift content by the difference.
     */
    private BorderSize borderSize = null;
    private boolean relocateContent = false;
    /**
     * When true, the high-quality doubling in getBitmap is skipped.
     */
    private boolean customMeme = false;

    private boolean renderHq = false;

    /**
     * Limits the locked-caption toast to one per 2.5 seconds; set on display and cleared by a
     * sleeping background thread.
     */
    private boolean lockedPositionToastDispaled = false;

    /**
     * Draw order and selection index for captions; later entries are painted over earlier ones.
     */
    private ArrayList<CaptionData> captionArray;
    private ArrayList<StickerData> stickerArray;
    private ArrayList<CaptionData> captionRestoreArray;
    /**
     * Preset captions indexed by placement slot; addCaption copies startX, startY and width from a
     * non-null entry for the requested slot.
     */
    private ArrayList<CaptionData> defaultCaptions; // default captions to show

    /**
     * Supplies the border settings, the border colour and the dontAdjustForBorder switch read
     * during every draw.
     */
    private MemeData memeData = null;
    /**
     * Source image; replaced through setBitmap, which recycles the previous one.
     */
    private Bitmap memeBitmap = null;

    /**
     * Must be set before touch events arrive, because onTouchEvent and its helpers call it without
     * a null check.
     */
    private CaptionListener captionListener;
    /**
     * captionSelected receives the newly selected index or -1 on deselection; showTrashIcon is
     * true while a sticker is held and false once it is released or deleted.
     */
    public interface CaptionListener {
        void captionSelected(int captionIndex);
        void showTrashIcon(boolean show);
    }

    /**
     * Called with 0 after a frame that needs no follow-up redraw.
     */
    public interface DrawDoneListener {
        void drawDone(int guiRefreshState);
    }
    /**
     * Screen size class from DpiHelper; values of 3 or more cap the upscale in izracunajKvadrat.
     */
    private int screenSize = 2;

    /**
     * Asset paths loaded by initFonts; fontPathNN ends up at fontsArray index NN + 2.
     */
    public static final String fontPath01 = "fonts/Amatic-Bold.ttf";
    public static final String fontPath02 = "fonts/armalite_rifle.ttf";
    public static final String fontPath03 = "fonts/black_jack.ttf";
    public static final String fontPath04 = "fonts/Capture_it.ttf";
    public static final String fontPath05 = "fonts/EraserRegular.ttf";
    public static final String fontPath06 = "fonts/GrandHotel-Regular.otf";
    public static final String fontPath07 = "fonts/KaushanScript-Regular.otf";
    public static final String fontPath08 = "fonts/Lobster_1.3.otf";
    public static final String fontPath09 = "fonts/LobsterTwo-Bold.otf";
    public static final String fontPath10 = "fonts/Pacifico.ttf";

    public static final String fontPath11 = "fonts/quick_end_jerk.ttf";
    public static final String fontPath12 = "fonts/Top_Secret.ttf";
    public static final String fontPath13 = "fonts/TrashHand.ttf";
    public static final String fontPath14 = "fonts/troika.otf";
    public static final String fontPath15 = "fonts/KilligrewThugLife.ttf";
    public static final String fontPath16 = "fonts/pricedown_black.otf";
    public static final String fontPath17 = "fonts/Roboto.ttf";
    public static final String fontPath18 = "fonts/Terminator.ttf";
    public static final String fontPath19 = "fonts/SuperMario256.ttf";
    public static final String fontPath20 = "fonts/UCU charles script.ttf";

    /**
     * These two load into fontsArray slots 0 and 1, with the platform default typeface in slot 2.
     */
    public static final String fontImpactPath = "fonts/impact.ttf";
    public static final String fontComicSansPath = "fonts/LDFComicSans.ttf";

    /**
     * In layout editor preview nothing is initialised, so every field stays at its default; at run
     * time the constructor loads all fonts from assets and reads the current MemeData before any
     * draw.
     */
    public CaptionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean isEditMode = isInEditMode();
        if (!isEditMode) {
            this.context = context;
            paint = new Paint();
            greenPaint = new Paint();
            greenPaint.setStyle(Paint.Style.FILL);
            greenPaint.setColor(Color.GREEN);

            initFonts();

            captionArray = new ArrayList<CaptionData>();

            stickerArray = new ArrayList<>();
            hasStickerMoved = false;
            defaultCaptions = null;

            doRedraw = false;
            memeData = MemeData.getMemeData(false);
            resetCaptions = false;
            rotateAngle = 0;
            drawDoneListener = null;
            touchManager = new TouchManager(2);
            selectedStickerId = -1;

            // The transparent red fills the overlay painted over a sticker marked for deletion.
            transparentRedColor = context.getResources().getColor(R.color.transparentRed);
            transparentBlueRedColor = context.getResources().getColor(R.color.transparentBlue);

            screenSize = DpiHelper.getScreenSize(context);
            hasCaptionBeenMoved = false;

            borderSize = new BorderSize();
            relocateContent = false;
            customMeme = false;

            renderHq = false;
        }
    }

    /**
     * Every asset is loaded on each call, and Typeface.createFromAsset fails at run time if a path
     * is missing from the assets.
     */
    private void initFonts() {
        fontsArray[0] = Typeface.createFromAsset(getResources().getAssets(), fontImpactPath);
        fontsArray[1] = Typeface.createFromAsset(getResources().getAssets(), fontComicSansPath);
        fontsArray[2] = Typeface.DEFAULT;
        fontsArray[3] = Typeface.createFromAsset(getResources().getAssets(), fontPath01);
        fontsArray[4] = Typeface.createFromAsset(getResources().getAssets(), fontPath02);
        fontsArray[5] = Typeface.createFromAsset(getResources().getAssets(), fontPath03);
        fontsArray[6] = Typeface.createFromAsset(getResources().getAssets(), fontPath04);
        fontsArray[7] = Typeface.createFromAsset(getResources().getAssets(), fontPath05);
        fontsArray[8] = Typeface.createFromAsset(getResources().getAssets(), fontPath06);
        fontsArray[9] = Typeface.createFromAsset(getResources().getAssets(), fontPath07);
        fontsArray[10] = Typeface.createFromAsset(getResources().getAssets(), fontPath08);
        fontsArray[11] = Typeface.createFromAsset(getResources().getAssets(), fontPath09);
        fontsArray[12] = Typeface.createFromAsset(getResources().getAssets(), fontPath10);
        fontsArray[13] = Typeface.createFromAsset(getResources().getAssets(), fontPath11);
        fontsArray[14] = Typeface.createFromAsset(getResources().getAssets(), fontPath12);
        fontsArray[15] = Typeface.createFromAsset(getResources().getAssets(), fontPath13);
        fontsArray[16] = Typeface.createFromAsset(getResources().getAssets(), fontPath14);
        fontsArray[17] = Typeface.createFromAsset(getResources().getAssets(), fontPath15);
        fontsArray[18] = Typeface.createFromAsset(getResources().getAssets(), fontPath16);
        fontsArray[19] = Typeface.createFromAsset(getResources().getAssets(), fontPath17);
        fontsArray[20] = Typeface.createFromAsset(getResources().getAssets(), fontPath18);
        fontsArray[21] = Typeface.createFromAsset(getResources().getAssets(), fontPath19);
        fontsArray[22] = Typeface.createFromAsset(getResources().getAssets(), fontPath20);
    }

    /**
     * Paints the background and builds a fresh composite; getBitmap also applies pending border
     * changes and measures captions. The composite is scaled into the rectangle from
     * izracunajKvadrat, which updates razmerje. Touch sizes are recalculated after that because
     * the first call still used the previous frame's razmerje.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int newBackground = getContext().getResources().getColor(R.color.newBackground);
        canvas.drawColor(newBackground);

        calculateMinTouchHeight();

        Bitmap bmpToDraw = getBitmap(false, false);
        if (bmpToDraw != null) {
            Rect rect = izracunajKvadrat(bmpToDraw);
            canvas.drawBitmap(bmpToDraw, null, rect, paint);
            calculateMinTouchHeight();
        }

        // Draw once more if a caption position was adjusted while drawing
        if (doRedraw) {
            doRedraw = false;
            invalidate();
        } else if (drawDoneListener != null) {
            drawDoneListener.drawDone(0);
        }
    }

    /**
     * The min height of touch target changes with a different zoom factor
     */
    private void calculateMinTouchHeight() {
        // The dp values from DpiHelper.dpToPx are multiplied by razmerje to get composite pixels;
        // for example, 70 px at razmerje 1.5 becomes a 105 px minimum hit size.
        minTouchHeightRel = (int) Math.round((double) DpiHelper.dpToPx(context, minTouchHeightDpi) * razmerje);
        multiTouchRangeDpiRel = (int) Math.round((double) DpiHelper.dpToPx(context, multiTouchRangeDpi) * razmerje);
    }

    /**
     * Draws bitmap  with captions, borders and stickers
     */
    private Bitmap getBitmap(boolean doSave, boolean doCrop) {
        // Returns null when no source bitmap is set. Otherwise the image is rotated, doubled for
        // HQ non-custom memes, padded and painted with stickers and captions. doSave suppresses
        // the selection highlight and doCrop skips stickers and captions entirely.
        Bitmap bmp = null;

        if (memeBitmap != null) {
            Matrix matrix = new Matrix();
            if (rotateAngle != 0) {
                matrix.postRotate(rotateAngle);
            }

            // HQ doubling is applied to the bitmap itself, so every composite size, border and
            // caption layout is computed at twice the pixel count.
            if (!customMeme) {
                if (renderHq) {
                    matrix.postScale(2f, 2f);
                }
            }

            // A new filtered bitmap is made from the source every frame; the source itself is
            // never modified.
            Bitmap bitmapToUse = Bitmap.createBitmap(memeBitmap, 0, 0, memeBitmap.getWidth(), memeBitmap.getHeight(), matrix, true);

            int addTop = 0;
            int addBottom = 0;
            int addLeft = 0;
            int addRight = 0;

            int bW = bitmapToUse.getWidth();
            int bH = bitmapToUse.getHeight();

            bitmapWidth = bW;
            bitmapHeight = bH;

            // Square mode pads the shorter side equally on both ends, so an 800x600 image gets 100
            // px on top and bottom and becomes 800x800.
            if (memeData.borderSquare) {
                // for square
                if (bW > bH) {
                    addTop = (int) ((bW - bH) / 2);
                    addBottom = addTop;
                } else {
                    if (bH > bW) {
                        addLeft = (int) ((bH - bW) / 2);
                        addRight = addLeft;
                    }
                }
            } else {
                // ne-square
                if (memeData.borderTop > 0) {
                    // Each border unit adds 5 percent of the image height, and left and right are
                    // measured against the height too; a borderTop of 2 on a 600 px tall image
                    // adds 60 px.
                    float percent = memeData.borderTop * 5f;
                    float dimezijaFloat = bH;
                    float addFloat = (float) percent;
                    addFloat = addFloat / 100f;
                    dimezijaFloat = dimezijaFloat * addFloat;

                    addTop = (int) (dimezijaFloat);
                }
                if (memeData.borderBottom > 0) {
                    float percent = memeData.borderBottom * 5f;
                    float dimezijaFloat = bH;
                    float addFloat = (float) percent;
                    addFloat = addFloat / 100f;
                    dimezijaFloat = dimezijaFloat * addFloat;

                    addBottom = (int) (dimezijaFloat);
                }
                if (memeData.borderLeft > 0) {
                    float percent = memeData.borderLeft * 5;
                    float dimezijaFloat = bH;
                    float addFloat = (float) percent;
                    addFloat = addFloat / 100f;
                    dimezijaFloat = dimezijaFloat * addFloat;

                    addLeft = (int) (dimezijaFloat);
                }
                if (memeData.borderRight > 0) {
                    float percent = memeData.borderRight * 5;
                    float dimezijaFloat = bH;
                    float addFloat = (float) percent;
                    addFloat = addFloat / 100f;
                    dimezijaFloat = dimezijaFloat * addFloat;

                    addRight = (int) (dimezijaFloat);
                }
            }

            // The previous sizes are kept because relocateCaptions and relocateStickers shift
            // content by the change in the top and left borders.
            BorderSize oldBorder = borderSize;
            borderSize = new BorderSize();
            borderSize.left = addLeft;
            borderSize.top = addTop;
            borderSize.right = addRight;
            borderSize.bottom = addBottom;

            // draw borders
            bmp = Bitmap.createBitmap(bW+addLeft+addRight,
                    bH+addTop+addBottom, Bitmap.Config.ARGB_8888);

            // Fills the whole composite with the border colour, then places the image at the left
            // and top insets so only the borders keep that colour.
            Canvas canvasSlika = new Canvas(bmp);
            canvasSlika.drawColor(memeData.borderColor);
            canvasSlika.drawBitmap(bitmapToUse, addLeft, addTop, null);

            // Composite size fields must be set before the reset or relocation below, because
            // caption placement reads them.
            memeHeightField = canvasSlika.getHeight();
            memeWidthField = canvasSlika.getWidth();

            bitmapSizeField = memeHeightField;
            if (memeWidthField > bitmapSizeField) {
                bitmapSizeField = memeWidthField;
            }

            // Only one of the two pending actions runs per frame, and each flag is cleared only
            // when it is acted on.
            if (resetCaptions) {
                resetCaptions = false;
                resetCaptionLocations();
            } else if (relocateContent) {
                relocateContent = false;
                relocateCaptions(oldBorder);
                relocateStickers(oldBorder);
            }

            // draw captions
            if (!doCrop) {

                // Stickers are painted before captions, so text always lies above stickers.
                drawStickers(canvasSlika);

                if (captionArray != null) {
                    for (int i = 0; i < captionArray.size(); i++) {
                        CaptionData captionTemp = captionArray.get(i);
                        if (captionTemp != null) {
                            int canvasWidthToUse = canvasSlika.getWidth();

                            // With dontAdjustForBorder the caption width comes from the image
                            // alone, excluding left and right borders.
                            if (memeData.dontAdjustForBorder) {
                                canvasWidthToUse = (canvasWidthToUse - addLeft - addRight);
                            }

                            // Left and right edges are recomputed every frame from the current
                            // width before the caption is drawn, and hit tests read them
                            // afterwards.
                            captionTemp.calculateLeftAndRight(canvasWidthToUse);
                            boolean iSselected = false;
                            // The highlight is shown only on screen; export and crop pass doSave
                            // true.
                            if (!doSave) {
                                if (selectedCaptionIndex == i) {
                                    iSselected = true;
                                }
                            }

                            drawTextInRect(canvasSlika, captionTemp, iSselected);
                        }
                    }
                }
            }

            bmp.prepareToDraw();
        }

        return (bmp);
    }


    /** This is used by memes where you can change the borders  **/
    private void relocateCaptions(BorderSize oldBorder) {
        // Only top and left border changes move content, because positions are measured from the
        // composite's top-left corner; a top border growing from 30 to 50 moves every caption 20
        // px down.
        int topDiff = borderSize.top - oldBorder.top;
        int leftDiff = borderSize.left - oldBorder.left;

        for (int i = 0; i < captionArray.size(); i++) {
            CaptionData tempCaption = captionArray.get(i);
            tempCaption.startX = tempCaption.startX + leftDiff;
            tempCaption.startY = tempCaption.startY + topDiff;
        }
    }

    /** This is used by memes where you can change the borders  **/
    private void relocateStickers(BorderSize oldBorder) {
        // Same shift as for captions, applied to each sticker's centre position.
        int topDiff = borderSize.top - oldBorder.top;
        int leftDiff = borderSize.left - oldBorder.left;

        for (int i = 0; i < stickerArray.size(); i++) {
            StickerData stickerData = stickerArray.get(i);
            float posX = stickerData.stickerPosition.getX();
            float posY = stickerData.stickerPosition.getY();

            posX = posX + leftDiff;
            posY = posY + topDiff;
            stickerData.stickerPosition.set(posX, posY);
        }
    }

    private void drawStickers(Canvas canvasSlika) {

        // Stickers are sized and centred within the whole composite, or within the image alone
        // offset by the borders when dontAdjustForBorder is set.
        float canvasW = memeWidthField;
        float canvasH = memeHeightField;
        float offsetX = 0f;
        float offsetY = 0f;

        if (memeData.dontAdjustForBorder) {
            canvasW = bitmapWidth;
            canvasH = bitmapHeight;
            offsetX = borderSize.left;
            offsetY = borderSize.top;
        }

        // After sorting, the list is walked from last to first, so index 0 is painted last and
        // ends on top.
        Collections.sort(stickerArray, StickerData.drawOrderComparator);

        for (int i = stickerArray.size() - 1; i >= 0; i--) {
            StickerData stickerData = stickerArray.get(i);
            if (stickerData != null) {
                if (stickerData.stickerBitmap != null) {
                    Matrix stickerMatrix = new Matrix();

                    // Sticker size was not set yet
                    if (stickerData.stickerHeight < 0) {
                        // A negative height marks a sticker not yet sized. On its first draw it is
                        // fitted inside half the area and centred, so a 400x200 sticker in an
                        // 800x600 area gets scaleX 1 and scaleY 1.5, keeps scale 1, and sits at
                        // (400, 300).
                        stickerData.stickerHeight = stickerData.stickerBitmap.getHeight();
                        stickerData.stickerWidth = stickerData.stickerBitmap.getWidth();
                        stickerData.stickerRatio = stickerData.stickerWidth / stickerData.stickerHeight;

                        float maxH = canvasH / 2f;
                        float maxW = canvasW / 2f;
                        stickerData.stickerScale = 1f;

                        float scaleX = maxW / (float) stickerData.stickerWidth;
                        float scaleY = maxH / (float) stickerData.stickerHeight;

                        stickerData.stickerScale = scaleX;
                        if (scaleY < stickerData.stickerScale) {
                            stickerData.stickerScale = scaleY;
                        }

                        stickerData.stickerPosition.set(canvasW / 2f + offsetX, canvasH / 2f + offsetY);
                    }

                    // Centring first makes rotation and scaling pivot on the sticker's middle, so
                    // stickerPosition is the sticker's centre in composite pixels.
                    stickerMatrix.reset();

                    // Center the sticker on the origin
                    stickerMatrix.postTranslate(-stickerData.stickerWidth / 2f, -stickerData.stickerHeight / 2f);

                    // Rotate the sticker
                    stickerMatrix.postRotate(Vector2D.getDegreesFromRadians(stickerData.stickerRotation));

                    // Scale the sticker
                    stickerMatrix.postScale(stickerData.stickerScale, stickerData.stickerScale);

                    // Translate the sticker to it's location
                    stickerMatrix.postTranslate(stickerData.stickerPosition.getX(), stickerData.stickerPosition.getY());

                    // A sticker is marked for deletion only while its centre is above the top
                    // edge; releasing it there deletes it in sendStickerMotionEvent.
                    stickerData.drawRedForDelete = false;
                    if (stickerData.stickerPosition.getY() > canvasH) {
                        stickerData.drawRedForDelete = false;
                    } else if (stickerData.stickerPosition.getY() < 0) {
                        stickerData.drawRedForDelete = true;
                    }

                    if (stickerData.drawRedForDelete) {
                        canvasSlika.drawBitmap(stickerData.stickerBitmap, stickerMatrix, paint);

                        // Red overlay marks a sticker that will be deleted
                        Bitmap bmOverlay = Bitmap.createBitmap(stickerData.stickerBitmap.getWidth(), stickerData.stickerBitmap.getHeight(), stickerData.stickerBitmap.getConfig());
                        // The overlay has the sticker's size and uses the same matrix, so the
                        // translucent red covers exactly the transformed sticker rectangle.
                        Canvas canvas = new Canvas(bmOverlay);
                        canvas.drawColor(transparentRedColor);
                        canvasSlika.drawBitmap(bmOverlay, stickerMatrix, paint);
                    } else {
                        canvasSlika.drawBitmap(stickerData.stickerBitmap, stickerMatrix, paint);
                    }
                }
            }
        }
    }

    /**
     * Marks the four corners from Vector2D.getRectangleEdges with 10 px green dots, using the same
     * centre, size, scale and rotation as the hit test.
     */
    private void drawStickerEdges(Canvas canvasSlika, StickerData stickerData) {
        Vector2D[] edges = Vector2D.getRectangleEdges(stickerData.stickerPosition,
                stickerData.stickerWidth,
                stickerData.stickerHeight,
                stickerData.stickerScale,
                stickerData.stickerRotation);

        for (int i = 0; i < 4; i++) {
            Vector2D edge = edges[i];
            canvasSlika.drawCircle(edge.getX(), edge.getY(), 10, greenPaint);
        }
    }

    /**
     * Full composite with stickers and captions but no selection highlight.
     */
    public Bitmap getBitmapForExport() {
        return (getBitmap(true, false));
    }

    /**
     * Only the rotated, scaled and bordered image; stickers and captions are skipped.
     */
    public Bitmap getBitmapForCrop() {
        return (getBitmap(true, true));
    }

    /**
     * Returns the view rectangle for the composite, always top-aligned, and stores razmerje and
     * horizontalOffset for touch mapping. A bitmap smaller than the view is enlarged to fill its
     * limiting side: 400x300 in a 1000x1500 view gives razmerje 0.4 and a rectangle 1000x750. On
     * large screens razmerje is never below 0.5, so a 200x150 bitmap is drawn at 400x300 with a
     * 300 px view offset, or 150 composite pixels.
     */
    private Rect izracunajKvadrat(Bitmap bitmap) {
        int offsetVisina;
        int offsetSirina;
        razmerje = 1;
        int widthB = bitmap.getWidth();
        int heightB = bitmap.getHeight();
        int widthS = this.getWidth();
        int heightS = this.getHeight();

        if ((widthB <= widthS) && (heightB <= heightS)) {
            //v vsakem pogledu je slika manja
            float razmerje_X = ((float) widthB / (float) widthS);
            float razmerje_Y = ((float) heightB / (float) heightS);
            razmerje = razmerje_X;
            if (razmerje_Y > razmerje) {
                razmerje = razmerje_Y;
            }
            if (screenSize >= 3) {
                if (razmerje < 0.5f) {
                    // Limit max upscale for larger screens
                    razmerje = 0.5f;
                }
            }

            int newWidth = (int) (widthB / razmerje);
            int newHeight = (int) (heightB / razmerje);

            offsetVisina = 0;
            offsetSirina = (widthS - newWidth) / 2;

            Rect rect01 = new Rect(offsetSirina, offsetVisina, offsetSirina + newWidth, offsetVisina + newHeight);

            horizontalOffset = offsetSirina;
            horizontalOffset = Math.round((float) horizontalOffset * razmerje);
            return (rect01);

        } else {
            // A taller bitmap is fitted to the view height and centred; 800x1600 in a 1000x800
            // view gives razmerje 2, width 400 and offset 300 view pixels, which is 600 composite
            // pixels.
            if (heightB > heightS) {
                // Resize width
                //pomanjsaj sirino
                razmerje = ((float) heightB / (float) heightS);
                int newWidth = (int) ((double) widthB / razmerje);
                offsetVisina = 0;
                offsetSirina = (widthS - newWidth) / 2;

                if (newWidth <= widthS) {
                    Rect rect01 = new Rect(offsetSirina, offsetVisina, offsetSirina + newWidth, offsetVisina + heightS);

                    horizontalOffset = offsetSirina;
                    horizontalOffset = Math.round((float) horizontalOffset * razmerje);
                    return (rect01);
                } else {
                    // Panorama - Resize Height
                    razmerje = ((float) widthB / (float) widthS);
                    int newHeight = (int) ((double) heightB / razmerje);

                    offsetVisina = 0;
                    offsetSirina = 0;

                    Rect rect02 = new Rect(offsetSirina, offsetVisina, offsetSirina + widthS, offsetVisina + newHeight);

                    horizontalOffset = offsetSirina;
                    horizontalOffset = Math.round((float) horizontalOffset * razmerje);
                    return (rect02);
                }

            } else {
                //pomanjsaj visino
                razmerje = ((float) widthB / (float) widthS);
                int newHeight = (int) ((double) heightB / razmerje);

                offsetVisina = 0;
                offsetSirina = 0;
                Rect rect03 = new Rect(offsetSirina, offsetVisina, offsetSirina + widthS, offsetVisina + newHeight);

                horizontalOffset = offsetSirina;
                horizontalOffset = Math.round((float) horizontalOffset * razmerje);
                return (rect03);
            }
        }
    }

    /**
     * Lays a caption out from its anchor. startY is the top of the first row, or the baseline of
     * the last row when bottomToTop is set, and rows are spaced one font size apart. The paint's
     * typeface and text size are left as set here for drawText. captionData.height is recorded
     * here, and hit tests and moveTextRect rely on it.
     */
    private void drawTextInRect(Canvas canvasSlika, CaptionData captionData, boolean iSselected) {

        String textToDraw = captionData.text;

        if (captionData.userUperCase) {
            textToDraw = textToDraw.toUpperCase();
        }

        Typeface tf = fontsArray[captionData.fontType];
        int relFontSize = captionData.fontSize;
        boolean isThirdRow = captionData.thirdRow;
        int outlineSize = captionData.outlineSize;
        int colorIn = captionData.colorIn;
        int colorOut = captionData.colorOut;
        float left = captionData.left;
        float startY = captionData.startY;
        float right = captionData.right;
        boolean lockPosition = captionData.lockPosition;

        float sirina = right - left;
        int sirinaInt = (int) sirina;

        // Base size is one tenth of the relevant width, so 800 px gives 80 before the step chosen
        // by fontSize.
        float startFontSize;
        if (memeData.dontAdjustForBorder) {
            startFontSize = bitmapWidth / fonSizeDelilnik;
        } else {
            startFontSize = memeWidthField / fonSizeDelilnik;
        }

        // Set paint's typeface
        paint.setTypeface(tf);

        // format for different font size
        CaptionFormat[] velikosti = new CaptionFormat[5];
        // Five candidate layouts at steps -12, -8, 0, +8 and +12 around the base; caption fontSize
        // picks one by index, so it must be 0 to 4, with 2 being the base.
        velikosti[0] = new CaptionFormat(textToDraw, startFontSize, -12, sirinaInt, paint);
        velikosti[1] = new CaptionFormat(textToDraw, startFontSize, -8, sirinaInt, paint);
        velikosti[2] = new CaptionFormat(textToDraw, startFontSize, 0, sirinaInt, paint);
        velikosti[3] = new CaptionFormat(textToDraw, startFontSize, +8, sirinaInt, paint);
        velikosti[4] = new CaptionFormat(textToDraw, startFontSize, +12, sirinaInt, paint);

        for (int i = 0; i < 5; i++) {
            velikosti[i].formatToFit(isThirdRow);
        }
        CaptionFormat izbranaVelikost = velikosti[relFontSize];

        float y;
        float x;

        paint.setTextSize(izbranaVelikost.fontSize);

        // Only the first three rows are drawn, and height is rows times font size; for example,
        // two rows at size 80 anchored at top y 10 get baselines 90 and 170 and a height of 160.
        if (captionData.bottomToTop) {
            if (izbranaVelikost.rows.size() > 2) {
                y = startY - (izbranaVelikost.fontSize * 2);
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(0));
                drawText(canvasSlika, izbranaVelikost.rows.get(0), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                y = startY - izbranaVelikost.fontSize;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(1));
                drawText(canvasSlika, izbranaVelikost.rows.get(1), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                y = startY;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(2));
                drawText(canvasSlika, izbranaVelikost.rows.get(2), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                // The highlight is painted after the text, so the translucent black lies over the
                // letters.
                drawRectForText(canvasSlika, left, startY - izbranaVelikost.fontSize * 3, right, startY, iSselected);
                captionData.height = izbranaVelikost.fontSize * 3;

            } else if (izbranaVelikost.rows.size() > 1) {
                y = startY - izbranaVelikost.fontSize;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(0));
                drawText(canvasSlika, izbranaVelikost.rows.get(0), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                y = startY;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(1));
                drawText(canvasSlika, izbranaVelikost.rows.get(1), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                drawRectForText(canvasSlika, left, startY - izbranaVelikost.fontSize * 2, right, startY, iSselected);
                captionData.height = izbranaVelikost.fontSize * 2;

            } else {
                y = startY;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(0));
                drawText(canvasSlika, izbranaVelikost.rows.get(0), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                drawRectForText(canvasSlika, left, startY - izbranaVelikost.fontSize * 1, right, startY, iSselected);
                captionData.height = izbranaVelikost.fontSize * 1;
            }
        } else {
            if (izbranaVelikost.rows.size() > 2) {
                y = startY + izbranaVelikost.fontSize;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(0));
                drawText(canvasSlika, izbranaVelikost.rows.get(0), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                y = startY + izbranaVelikost.fontSize * 2;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(1));
                drawText(canvasSlika, izbranaVelikost.rows.get(1), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                y = startY + izbranaVelikost.fontSize * 3;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(2));
                drawText(canvasSlika, izbranaVelikost.rows.get(2), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                drawRectForText(canvasSlika, left, startY, right, startY + izbranaVelikost.fontSize * 3, iSselected);
                captionData.height = izbranaVelikost.fontSize * 3;

            } else if (izbranaVelikost.rows.size() > 1) {
                y = startY + izbranaVelikost.fontSize;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(0));
                drawText(canvasSlika, izbranaVelikost.rows.get(0), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                y = startY + izbranaVelikost.fontSize * 2;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(1));
                drawText(canvasSlika, izbranaVelikost.rows.get(1), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                drawRectForText(canvasSlika, left, startY, right, startY + izbranaVelikost.fontSize * 2, iSselected);
                captionData.height = izbranaVelikost.fontSize * 2;

            } else {
                y = startY + izbranaVelikost.fontSize;
                x = getXinMidle2(left, right, izbranaVelikost.rows.get(0));
                drawText(canvasSlika, izbranaVelikost.rows.get(0), x, y, outlineSize, colorIn, colorOut, iSselected, lockPosition);

                drawRectForText(canvasSlika, left, startY, right, startY + izbranaVelikost.fontSize * 1, iSselected);
                captionData.height = izbranaVelikost.fontSize * 1;
            }
        }

        // Once the height is known, shift a centered caption by half its height
        if (captionData.isYCentered) {
            // A centred caption is shifted by half its measured height once, then its flag is
            // cleared; a height of 160 moves a top-anchored caption 80 px up so its middle lands
            // on the requested y.
            float polVisine = captionData.height / 2;
            captionData.isYCentered = false;

            if (captionData.bottomToTop) {
                captionData.startY += polVisine;
            } else {
                captionData.startY -= polVisine;
            }
            doRedraw = true;
        }
    }

    /**
     * Translucent black at alpha 89 out of 255, reaching 1 px above and 5 px below the text box so
     * that descenders are covered. The paint is left in FILL style with black, and callers that
     * draw afterwards set their own colour.
     */
    private void drawRectForText(Canvas canvasSlika, float left, float top, float right, float bottom, boolean iSselected) {
        if (iSselected) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setAlpha(89);

            canvasSlika.drawRect(left, top-1, right, bottom+5, paint);

            paint.setAlpha(255);
        }
    }

    /**
     * Returns the x where the string starts so it is centred between left and right: a box from
     * 100 to 700 holding 400 px of text gives 200. Text wider than the box starts left of it.
     */
    int getXinMidle2(float left, float right, String s) {
        float dolzinaBesedila = (int) paint.measureText(s);

        float dolzina = right - left;
        float extra = (dolzina - dolzinaBesedila) / 2f;

        int x = (int) (left + extra);

        return (x);
    }

    /**
     * Draws the outline by stamping the text in colorOut at eight offsets around the position,
     * widening the ring by 1 px per pass, then draws the fill on top in colorIn.
     */
    private void drawText(Canvas canvasSlika, String s, float x, float y,
                          int outlineSize, int colorIn, int colorOut, boolean iSselected, boolean lockPosition) {
        // Starting offset of 2 px, halved for text under 15 px so small captions are not swamped
        // by their outline.
        float rob = 2f;

        if (paint.getTextSize() < 15) {
            rob = rob / 2f;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(colorOut);

        boolean drawOutline = true;
        int outlineFactor = 1;
        if (bitmapSizeField > 500) {
            // Thicker outline for images bigger than 500
            outlineFactor = bitmapSizeField / 500;
        }
        // Passes equal outlineSize times (bitmapSizeField / 500, integer division, at least 1); a
        // 1600 px composite with outlineSize 2 gives 6 passes at offsets 2 through 7.
        int outlineCount = outlineSize * outlineFactor;

        if (outlineCount == 0) {
            drawOutline = false;
        }
        // A selected, position-locked caption is shown without outline and with a semi-transparent
        // fill, so the user can see it will not move.
        if (iSselected) {
            if (lockPosition) {
                drawOutline = false;
            }
        }

        if (drawOutline) {
            for (int i = 0; i < outlineCount; i++) {
                canvasSlika.drawText(s, x - rob, y - rob, paint);
                canvasSlika.drawText(s, x - rob, y + rob, paint);
                canvasSlika.drawText(s, x + rob, y - rob, paint);
                canvasSlika.drawText(s, x + rob, y + rob, paint);
                canvasSlika.drawText(s, x, y - rob, paint);
                canvasSlika.drawText(s, x, y + rob, paint);
                canvasSlika.drawText(s, x - rob, y, paint);
                canvasSlika.drawText(s, x + rob, y, paint);

                rob = rob + 1f;
            }
        }

        paint.setColor(colorIn);

        if (iSselected) {
            if (lockPosition) {
                // setColor has just restored full opacity, so the alpha must be applied after it;
                // the final line restores 255 for later draws.
                paint.setAlpha(157);
            }
        }

        canvasSlika.drawText(s, x, y, paint);
        paint.setAlpha(255);
    }

    /**
     * Uses getAction without masking, so a second finger's down and up actions match no case; a
     * second finger is noticed only through the pointer count of ACTION_MOVE. Returns true for
     * every event so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // first finger down only

                // Touch down first checks captions. That pass can only keep or clear the current
                // selection; new selection happens on finger up. Stickers are hit-tested only when
                // no caption remains selected.
                mLastX = event.getX(0) * razmerje;
                mLastY = event.getY(0) * razmerje;

                // Check if caption is hit
                checkIfInTextOneOfRect(0);

                if (selectedCaptionIndex < 0) {
                    // Check if sticker is hit
                    checkIfInOneOfSticker02(0);

                    if (selectedStickerId > -1) {
                        captionListener.showTrashIcon(true);
                        sendStickerMotionEvent(event);
                    }
                }
                break;

            // first finger up only
            case MotionEvent.ACTION_UP:
                // Finger up first lets a grabbed sticker finish, which may delete it. Unless a
                // sticker was dragged, it then selects the tapped caption, which also resets the
                // drag anchors to the caption's current position for the next drag.
                mLastX = event.getX(0) * razmerje;
                mLastY = event.getY(0) * razmerje;

                if (selectedStickerId > -1) {
                    // Sticker was already selected by previous touch down
                    sendStickerMotionEvent(event);
                }

                // Check if caption is hit
                if (hasStickerMoved) {
                    // Don't check for text touch if it was a sticker move action by the user
                } else {
                    // The there was no sticker moved the user might have tapped on the caption
                    checkIfInTextOneOfRect(1);
                }

                selectedStickerId = -1;
                captionListener.showTrashIcon(false);
                hasStickerMoved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                mLastX = event.getX(0) * razmerje;
                mLastY = event.getY(0) * razmerje;

                // Moves go to the grabbed sticker if there is one. Otherwise they drag the
                // selected caption, or, with nothing selected, try a two-finger sticker pick.
                if (selectedStickerId < 0) {
                    // A sticker wasn't selected when the finger first touched the screen
                    if (selectedCaptionIndex > -1) {
                        // No sticker is selected, move the caption if text is selected
                        CaptionData cd = getCaptionData(selectedCaptionIndex);

                        if (!cd.lockPosition) {
                            moveTextRect();
                        } else {
                            showLockedPositionToast();
                        }
                    } else {
                        // Check if an additional finger is on a sticker to rotate and scale it
                        checkMultiTouchSticker(event);
                    }
                } else {
                    sendStickerMotionEvent(event);
                    hasStickerMoved = true;
                }
                break;
        }

        return (true);
    }

    private void checkMultiTouchSticker(MotionEvent event) {
        // Check if another finger touched on a sticker to rotate and scale
        if (event.getPointerCount() >= 2) {
            // The second pointer is scaled into composite pixels like the first. Both fingers,
            // with the horizontal offset removed, must lie within multiTouchRangeDpiRel of the
            // same sticker's centre, and the first such sticker in list order is taken.
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            x2 = x2 * razmerje;
            y2 = y2 * razmerje;

            for (int i = 0; i < stickerArray.size(); i++) {
                StickerData stickerData = stickerArray.get(i);
                if (stickerData != null) {
                    if (stickerData.stickerBitmap != null) {

                        float distance1 = distanceBetween(stickerData.stickerPosition.getX(), stickerData.stickerPosition.getY(), mLastX - horizontalOffset, mLastY);
                        if (distance1 <= multiTouchRangeDpiRel) {
                            float distance2 = distanceBetween(stickerData.stickerPosition.getX(), stickerData.stickerPosition.getY(), x2 - horizontalOffset, y2);
                            if (distance2 <= multiTouchRangeDpiRel) {
                                selectedStickerId = stickerData.id;
                                stickerData.sendToFront(stickerArray);

                                // The gesture starts at once with this event, so the first
                                // two-finger move already scales and rotates the picked sticker.
                                TouchManager.StickerMotionEvent stickerMotionEvent = touchManager.newStickerMotionEvent(mLastX, mLastY, x2, y2, event);
                                stickerMotionEvent.motionEvent = event;
                                onTouchStickers(stickerMotionEvent);

                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Straight-line distance between two points; (0,0) and (3,4) are 5 apart.
     */
    private float distanceBetween(float x1, float y1, float x2, float y2) {
        float diffX = x2 - x1;
        float diffY = y2 - y1;
        float distanceBetweenF = (float) Math.sqrt(diffX * diffX + diffY * diffY);

        return(distanceBetweenF);
    }

    private void sendStickerMotionEvent(MotionEvent event) {
        boolean deleteSticker = false;

        // On finger up a sticker marked for deletion, meaning its centre is above the top edge, is
        // removed instead of being moved.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (selectedStickerId > -1) {
                StickerData stickerData = getSelectedSticker(selectedStickerId);

                if (stickerData != null) {
                    if (stickerData.stickerBitmap != null) {
                        if (stickerData.drawRedForDelete) {
                            deleteSticker = true;
                        }
                    }
                }
            }
        }

        float x2 = 0;
        float y2 = 0;

        // Without a second pointer both second coordinates stay 0.
        if (event.getPointerCount() >= 2) {
            x2 = event.getX(1);
            y2 = event.getY(1);

            x2 = x2 * razmerje;
            y2 = y2 * razmerje;
        }

        TouchManager.StickerMotionEvent stickerMotionEvent = touchManager.newStickerMotionEvent(mLastX, mLastY, x2, y2, event);
        stickerMotionEvent.motionEvent = event;

        if (!deleteSticker) {
            onTouchStickers(stickerMotionEvent);
        } else {
            removeSticker(selectedStickerId);
            selectedStickerId = -1;
            captionListener.showTrashIcon(false);

            // Even when the sticker is deleted, the touch manager is updated with this event so
            // its pointer state matches the finger lift.
            touchManager.update(stickerMotionEvent);
            invalidate();
        }
    }

    /**
     * With one press the sticker centre follows the finger's movement. With two presses it scales
     * by the change in finger distance (100 px to 150 px gives 1.5 times) and rotates by the
     * signed angle between the previous and current finger vectors. If no sticker has the selected
     * id, the resulting exception is printed and no redraw is requested.
     */
    public void onTouchStickers(TouchManager.StickerMotionEvent stickerMotionEvent) {
        StickerData stickerData = getSelectedSticker(selectedStickerId);

        try {
            touchManager.update(stickerMotionEvent);

            if (touchManager.getPressCount() == 1) {
                stickerData.stickerPosition.add(touchManager.moveDelta(0));
            } else if (touchManager.getPressCount() == 2) {
                Vector2D current = touchManager.getVector(0, 1);
                Vector2D previous = touchManager.getPreviousVector(0, 1);
                float currentDistance = current.getLength();
                float previousDistance = previous.getLength();

                // A zero previous distance would make the ratio infinite, so scaling is skipped
                // for that event and only rotation applies.
                if (previousDistance != 0f) {
                    stickerData.stickerScale *= currentDistance / previousDistance;
                }
                stickerData.stickerRotation -= Vector2D.getSignedAngleBetween(current, previous);
            }

            invalidate();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The toast is posted to the view's thread, and a background thread clears the flag after 2.5
     * seconds, so continuous dragging of a locked caption shows at most one toast per interval.
     */
    private void showLockedPositionToast() {
        if (!lockedPositionToastDispaled) {
            lockedPositionToastDispaled = true;

            post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, R.string.captionLocked, Toast.LENGTH_SHORT).show();
                }
            });

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2500);
                        lockedPositionToastDispaled = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Square method
     */
    private void checkIfInOneOfSticker01(int upOrDown) {

        // Tests an axis-aligned square around each sticker centre sized by its larger side,
        // ignoring rotation; only a touch down (upOrDown 0) selects, and the first hit in list
        // order wins.
        for (int i = 0; i < stickerArray.size(); i++) {
            StickerData stickerData = stickerArray.get(i);
            if (stickerData != null) {
                if (stickerData.stickerBitmap != null) {

                    boolean isXIn = false;
                    boolean isYIn = false;

                    float maxWidthHeight = stickerData.stickerHeight;
                    if (stickerData.stickerWidth > maxWidthHeight) {
                        maxWidthHeight = stickerData.stickerWidth;
                    }

                    // Half side of the hit square; a 200x100 sticker at scale 0.5 gives 200 × 0.5
                    // × 0.9 / 2 = 45, so the square is 90 px wide.
                    float stickerHalfWidthHeight = ((maxWidthHeight * stickerData.stickerScale * stickerHitZoneFactor) / 2f);

                    float left = stickerData.stickerPosition.getX() - stickerHalfWidthHeight + horizontalOffset;
                    float right = stickerData.stickerPosition.getX() + stickerHalfWidthHeight + horizontalOffset;

                    float razlikaX = right - left;
                    // A square narrower than the minimum is widened by half the minimum on each
                    // side, so 90 px against a 105 px minimum becomes 195 px.
                    if (razlikaX < minTouchHeightRel) {
                        float addLeftAndRight = ((float) minTouchHeightRel) / 2f;
                        left = left - addLeftAndRight;
                        right = right + addLeftAndRight;
                        Log.i(LOG_TAG, "adjusted: addLeftAndRight");
                    }

                    if (mLastX >= left && mLastX <= right) {
                        isXIn = true;
                    }

                    float top = stickerData.stickerPosition.getY() - stickerHalfWidthHeight;
                    float bottom = stickerData.stickerPosition.getY() + stickerHalfWidthHeight;

                    float razlikaY = bottom - top;
                    if (razlikaY < minTouchHeightRel) {
                        float addTopAndBottom = ((float) minTouchHeightRel) / 2f;
                        top = top - addTopAndBottom;
                        bottom = bottom + addTopAndBottom;
                    }

                    if (mLastY >= top && mLastY <= bottom) {
                        isYIn = true;
                    }

                    Log.i(LOG_TAG, "isXIn: " + isXIn);
                    Log.i(LOG_TAG, "isYIn: " + isYIn);

                    if (isXIn && isYIn) {
                        if (upOrDown == 0) {
                            selectedStickerId = stickerData.id;
                            stickerData.sendToFront(stickerArray);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Triangle method
     */
    private void checkIfInOneOfSticker02(int upOrDown) {

        // Tests the sticker's rotated rectangle. The four corners from getRectangleEdges are
        // checked first against the band along the corner 1 to corner 3 line, then against the
        // triangles 0-1-2 and 0-2-3. Those two triangles cover the rectangle when the corners come
        // back in order around it. The first sticker in list order that matches is selected and
        // sent to the front.
        float pointX = mLastX - horizontalOffset;
        float pointY = mLastY;
        Vector2D vectorPoint = new Vector2D(pointX, pointY);

        for (int i = 0; i < stickerArray.size(); i++) {
            StickerData stickerData = stickerArray.get(i);
            if (stickerData != null) {
                if (stickerData.stickerBitmap != null) {

                    Vector2D[] edges = Vector2D.getRectangleEdges(
                            stickerData.stickerPosition,
                            stickerData.stickerWidth,
                            stickerData.stickerHeight,
                            stickerData.stickerScale,
                            stickerData.stickerRotation);

                    boolean isOnLine = isPointOnLine(edges[1], edges[3], vectorPoint);
                    if (isOnLine) {
                        selectedStickerId = stickerData.id;
                        stickerData.sendToFront(stickerArray);
                        return;
                    }

                    if (isInsideTriangle02(edges[0], edges[1], edges[2], vectorPoint)) {
                        selectedStickerId = stickerData.id;
                        stickerData.sendToFront(stickerArray);
                        return;
                    }

                    if (isInsideTriangle02(edges[0], edges[2], edges[3], vectorPoint)) {
                        selectedStickerId = stickerData.id;
                        stickerData.sendToFront(stickerArray);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Accepts a point inside the segment's bounding box whose vertical distance to the line y = kx
     * + n is at most minTouchHeightRel. For p1 (0,0), p2 (100,50) and point (40,25), k is 0.5, the
     * line gives 20 and the distance 5 is accepted. When both x values are equal the slope is not
     * finite, the distance comes out NaN and the result is false.
     */
    private boolean isPointOnLine(Vector2D p1, Vector2D p2, Vector2D pt)
    {
        boolean xBeetween = isFloatBeetween(p1.getX(), p2.getX(), pt.getX());
        boolean yBeetween = isFloatBeetween(p1.getY(), p2.getY(), pt.getY());

        if (xBeetween && yBeetween) {
            float k = (p1.getY() - p2.getY()) / (p1.getX() - p2.getX());
            float n = p1.getY() - (p1.getX() * k);
            float testY = pt.getX() * k + n;
            float diffY = Math.abs(testY - pt.getY());

            if (diffY <= minTouchHeightRel) {
                return(true);
            }
        }

        return(false);
    }

    /**
     * Inclusive range test that works whichever bound is larger.
     */
    private boolean isFloatBeetween(float p1, float p2, float pt) {
        if (p2 > p1) {
            if (p2 >= pt && pt >= p1) {
                return(true);
            }
        }
        else {
            if (p1 >= pt && pt >= p2) {
                return(true);
            }
        }

        return(false);
    }

    /**
     * Accepts a point whose projections onto AB and AC both fall within those edges; when AB and
     * AC meet at a right angle this is the rectangle they span.
     */
    private boolean isInsideTriangle01(Vector2D vectorA, Vector2D vectorB, Vector2D vectorC, Vector2D point) {
        float pointX = point.getX();
        float pointY = point.getY();

        float ax = vectorA.getX();
        float ay = vectorA.getY();
        float bx = vectorB.getX();
        float by = vectorB.getY();
        float cx = vectorC.getX();
        float cy = vectorC.getY();

        // Compute edge vectors
        float bax = bx - ax;
        float bay = by - ay;
        float cax = cx - ax;
        float cay = cy - ay;

        // The point must project between A and B along AB
        if ((pointX - ax) * bax + (pointY - ay) * bay < 0) {
            return (false);
        }
        if ((pointX - bx) * bax + (pointY - by) * bay > 0) {
            return (false);
        }

        // The point must project between A and C along AC
        if ((pointX - ax) * cax + (pointY - ay) * cay < 0) {
            return (false);
        }

        return (!((pointX - cx) * cax + (pointY - cy) * cay > 0));
    }

    /**
     * Cross product of (p1 - p3) and (p2 - p3); its sign tells which side of the line through p2
     * and p3 the point p1 lies on, and it is 0 on the line.
     */
    private float sign (Vector2D p1, Vector2D p2, Vector2D p3)
    {
        return (p1.getX() - p3.getX()) * (p2.getY() - p3.getY()) - (p2.getX() - p3.getX()) * (p1.getY() - p3.getY());
    }

    /**
     * Inside when the point lies on the same side of all three edges, which works for either
     * winding. For the triangle (0,0), (10,0), (0,10), point (2,2) gives 20, 60 and 20, all
     * agreeing, so it is inside; point (20,20) gives 200 and -300, which disagree.
     */
    private boolean isInsideTriangle02(Vector2D v1, Vector2D v2, Vector2D v3, Vector2D pt) {
        boolean b1 = sign(pt, v1, v2) < 0f;
        boolean b2 = sign(pt, v2, v3) < 0f;
        boolean b3 = sign(pt, v3, v1) < 0f;

        return((b1 == b2) && (b2 == b3));
    }

    /**
     * With upOrDown 1 (finger up) it selects the first caption hit and anchors the drag there.
     * With 0 (finger down) a hit only keeps the selection, refreshing the finger anchor, or clears
     * it when the touch misses the selected caption. A touch down that misses every caption clears
     * the selection.
     */
    private void checkIfInTextOneOfRect(int upOrDown) {
        try {
            boolean isInOneRect = false;
            boolean isXIn;
            boolean isYIn;

            for (int i = 0; i < captionArray.size(); i++) {
                CaptionData tempLocation = captionArray.get(i);

                if (tempLocation != null) {
                    isXIn = false;
                    isYIn = false;

                    // Only x is corrected by the offset, because izracunajKvadrat always places
                    // the image at the view's top edge.
                    float left = tempLocation.left + horizontalOffset;
                    float right = tempLocation.right + horizontalOffset;
                    float razlikaX = right - left;

                    if (mLastX >= left && mLastX <= right) {
                        isXIn = true;
                    }

                    float top = tempLocation.getTop();
                    float bottom = tempLocation.getBottom();

                    // razkorak od prsta
                    float razlikaY = bottom - top;
                    // Short captions are grown evenly to the minimum height: a 40 px caption
                    // against a 105 px minimum gains 32.5 px above and below.
                    if (razlikaY < minTouchHeightRel) {
                        float addTopAndBottom = (float) (minTouchHeightRel - razlikaY) / 2f;
                        top = top - addTopAndBottom;
                        bottom = bottom + addTopAndBottom;
                    }

                    if (mLastY >= top && mLastY <= bottom) {
                        isYIn = true;
                    }

                    if (isXIn && isYIn) {
                        isInOneRect = true;
                        // Anchoring both the finger position and the caption start here is what
                        // lets moveTextRect compute positions from finger travel.
                        if (upOrDown == 1) {
                            selectedCaptionIndex = i;

                            CaptionData tempdata = captionArray.get(selectedCaptionIndex);
                            tempdata.handleX = mLastX;
                            tempdata.handleY = mLastY;
                            handleStartX = tempdata.startX;
                            handleStartY = tempdata.startY;
                            captionListener.captionSelected(selectedCaptionIndex);
                            invalidate();
                            break;
                        } else {
                            // Check if click is on a different box
                            if (selectedCaptionIndex > -1) {
                                boolean isInTheSelectedOne = this.checkIfInTextRect(selectedCaptionIndex);

                                if (!isInTheSelectedOne) {
                                    selectedCaptionIndex = -1;
                                    captionListener.captionSelected(selectedCaptionIndex);
                                    invalidate();
                                    break;
                                } else {
                                    CaptionData tempdata = captionArray.get(selectedCaptionIndex);
                                    tempdata.handleX = mLastX;
                                    tempdata.handleY = mLastY;
                                }
                            }
                            // The loop stops at the first caption hit, even when the selected
                            // caption lies further along the list.
                            break;
                        }
                    }
                }
            }

            if (!isInOneRect) {
                if (upOrDown == 0) {
                    // if not in rect & action-down
                    selectedCaptionIndex = -1;
                    captionListener.captionSelected(selectedCaptionIndex);
                    invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if a point is inside the selected caption
     */
    private boolean checkIfInTextRect(int captionIndex) {
        // Same box test as the loop above, for a single caption; an index outside the list is
        // caught and counts as a miss.
        boolean isXIn;
        boolean isYIn;
        boolean isInOneRect = false;

        try {
            CaptionData tempLocation = captionArray.get(captionIndex);

            if (tempLocation != null) {
                isXIn = false;
                isYIn = false;

                float left = tempLocation.left + horizontalOffset;
                float right = tempLocation.right + horizontalOffset;

                if (mLastX >= left && mLastX <= right) {
                    isXIn = true;
                }

                float top = tempLocation.getTop();
                float bottom = tempLocation.getBottom();

                float razlikaY = bottom - top;
                if (razlikaY < minTouchHeightRel) {
                    float addTopAndBottom = (float) (minTouchHeightRel - razlikaY) / 2f;
                    top = top - addTopAndBottom;
                    bottom = bottom + addTopAndBottom;
                }

                if (mLastY >= top && mLastY <= bottom) {
                    isYIn = true;
                }

                if (isXIn && isYIn) {
                    isInOneRect = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (isInOneRect);
    }

    private void moveTextRect() {
        hasCaptionBeenMoved = true;

        try {
            CaptionData cd = captionArray.get(selectedCaptionIndex);

            // A bottom-anchored caption is converted to top-anchored by subtracting its height,
            // keeping it in place on screen; the drag start y is reset with it so the caption does
            // not jump.
            if (cd.bottomToTop) {
                cd.bottomToTop = false;
                cd.startY = cd.startY - cd.height;

                // reset handle also
                handleStartY = cd.startY;
            }

            // New position is the drag start plus finger travel: start (400, 50), anchor (300, 80)
            // and finger at (350, 130) give (450, 100). A locked axis keeps its value.
            float razlikaX = mLastX - cd.handleX;
            float razlikaY = mLastY - cd.handleY;

            if (!cd.lockX) {
                cd.startX = handleStartX + razlikaX;
            }

            if (!cd.lockY) {
                cd.startY = handleStartY + razlikaY;
            }

            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous source bitmap is recycled, so it must not be used again and must not be the
     * same object as the new one. No redraw is requested here.
     */
    public void setBitmap(Bitmap newMemeBitmap, boolean customMeme) {
        Bitmap oldFrame = memeBitmap;

        this.customMeme = customMeme;
        memeBitmap = newMemeBitmap;

        if (oldFrame != null) {
            try {
                oldFrame.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places the new caption either from a default preset for its slot or by slot rule, appends it
     * and returns its index. Layout reads composite sizes from the last getBitmap call, so a draw
     * must have happened first. With deselect false the new caption becomes selected and anchored
     * for dragging.
     */
    public int addCaption(CaptionData newCaption, boolean deselect, Integer position) {
        int zaporedni = captionArray.size();

        if (position == null) {
            position = getCaptionPosition();
        }

        float faktorPadding;
        boolean addAsDefalt = false;

        if (defaultCaptions != null) {
            if (position < defaultCaptions.size()) {
                CaptionData defaultCaption = defaultCaptions.get(position);

                if (defaultCaption != null) {
                    addAsDefalt = true;
                    newCaption.startX = defaultCaption.startX;
                    newCaption.startY = defaultCaption.startY;
                    newCaption.width = defaultCaption.width;

                    // Presets are in image coordinates, so with dontAdjustForBorder they are
                    // shifted by the current left and top borders.
                    if (memeData.dontAdjustForBorder) {
                        // Move caption startX and startY by border size
                        newCaption.startX = defaultCaption.startX + borderSize.left;
                        newCaption.startY = defaultCaption.startY + borderSize.top;
                    }
                }
            }
        }

        if (!addAsDefalt) {
            int heightToUse = memeHeightField;

            if (memeData.dontAdjustForBorder) {
                heightToUse = bitmapHeight;
            }

            // Padding scales with height over 400; a height of 800 doubles the bottom padding to
            // 28.
            faktorPadding = heightToUse / 400f;

            float paddingTop2 = paddingTop * faktorPadding;
            if (paddingTop2 < paddingTop) {
                paddingTop2 = paddingTop;
            }

            float paddingBottom2 = paddingBottom * faktorPadding;
            if (paddingBottom2 < paddingBottom) {
                paddingBottom2 = paddingBottom;
            }

            // Slot 0 is the top and slot 1 the bottom, anchored by its last row. Slots 3 and 4 are
            // the upper and lower quarters. Slot 2 and any slot above 4 go to the middle. For a
            // height of 800, slot 1 gets y 772 and slot 4 gets 800 - 200 - 28 = 572. Centred slots
            // are shifted by half their height on first draw.
            switch (position) {
                case 0: // top
                    newCaption.startY = paddingTop2;
                    newCaption.bottomToTop = false;
                    newCaption.isYCentered = false;
                    break;

                case 1: // bottom
                    newCaption.startY = heightToUse - paddingBottom2;
                    newCaption.bottomToTop = true;
                    newCaption.isYCentered = false;
                    break;

                case 3:// upper quarter
                    newCaption.startY = heightToUse / 4 + paddingTop2;
                    newCaption.bottomToTop = false;
                    newCaption.isYCentered = true;
                    break;

                case 4:// lower quarter
                    newCaption.startY = heightToUse - heightToUse / 4 - paddingBottom2;
                    newCaption.bottomToTop = true;
                    newCaption.isYCentered = true;
                    break;

                default: // middle
                    newCaption.startY = heightToUse / 2;
                    newCaption.bottomToTop = false;
                    newCaption.isYCentered = true;
                    break;
            }
            // naj se narise v sredino ekrana
            float polSirineSlike = memeWidthField / 2f;
            // startX is set to the horizontal middle of the composite, or of the image offset by
            // the left border.
            newCaption.startX = polSirineSlike;

            if (memeData.dontAdjustForBorder) {
                // Move caption startX and startY by border size
                newCaption.startY = newCaption.startY + borderSize.top;
                polSirineSlike = bitmapWidth / 2f;
                newCaption.startX = polSirineSlike + borderSize.left;
            }
        }

        // originalIndex records the slot so getCaptionPosition can skip slots already in use.
        newCaption.originalIndex = position;
        captionArray.add(newCaption);

        if (deselect) {
            selectedCaptionIndex = -1;
        } else {
            selectedCaptionIndex = zaporedni;
            handleStartX = newCaption.startX;
            handleStartY = newCaption.startY;
            newCaption.handleX = newCaption.startX;
            newCaption.handleY = newCaption.startY;
        }

        return (zaporedni);
    }


    /**
     * Returns free original caption location
     * @return position
     */
    public int getCaptionPosition() {
        // Returns the lowest slot from 0 to 19 not used as any caption's originalIndex; slots {0,
        // 1} in use give 2, and if all 20 are in use the result is 0.
        int newPosition = 0;

        // just a high number
        for (int i = 0; i < 20; i++) {
            boolean positonTaken = false;
            int newCandidate = i;

            // Look if another caption has the same handle position
            for (int j = 0; j < captionArray.size(); j++) {
                CaptionData captionData = captionArray.get(j);
                int originalIndex = captionData.originalIndex;

                if (originalIndex == newCandidate) {
                    positonTaken = true;
                    break;
                }
            }

            // Found a position that isn't taken
            if (!positonTaken) {
                newPosition = newCandidate;
                break;
            }
        }

        return(newPosition);
    }

    /**
     * Removal shifts later indexes, so any selection is cleared.
     */
    public void removeCaption(int i) {
        captionArray.remove(i);
        selectedCaptionIndex = -1;
    }

    /**
     * Swaps in a new empty list; a list obtained earlier from getCaptionArray is no longer the one
     * being drawn.
     */
    public void clearCaptions() {
        captionArray = new ArrayList<CaptionData>();
    }

    /**
     * Keeps the caller's list itself, not a copy, and with dontAdjustForBorder shifts its captions
     * in place by the borders of the last draw.
     */
    public void setCaptions(ArrayList<CaptionData> captionArrayToSet) {
        captionArray = captionArrayToSet;
        selectedCaptionIndex = -1;

        if(memeData.dontAdjustForBorder) {
            relocateExampleCaptionsForBorders();
        }
    }

    /**
     * Adds the current left and top borders to every caption, so left 20 and top 30 move a caption
     * at (100, 50) to (120, 80).
     */
    private void relocateExampleCaptionsForBorders() {
        for (int i = 0; i < captionArray.size(); i++) {
            CaptionData tempCaption = captionArray.get(i);
            tempCaption.startX += (float) borderSize.left;
            tempCaption.startY += (float) borderSize.top;
        }
    }

    public void setDefaultCaptions(ArrayList<CaptionData> defaultCaptions01) {
        defaultCaptions = defaultCaptions01;
    }

    /**
     * Re-lays out every caption with the same slot rules as addCaption, but the slot is the list
     * index rather than originalIndex, and presets are ignored. Runs inside getBitmap after the
     * new composite size is known.
     */
    private void resetCaptionLocations() {
        for (int i = 0; i < captionArray.size(); i++) {
            CaptionData tempCaption = captionArray.get(i);

            int heightToUse = memeHeightField;
            if (memeData.dontAdjustForBorder) {
                heightToUse = bitmapHeight;
            }

            float faktorPadding = heightToUse / 400f;

            float paddingTop2 = paddingTop * faktorPadding;
            if (paddingTop2 < paddingTop) {
                paddingTop2 = paddingTop;
            }

            float paddingBottom2 = paddingBottom * faktorPadding;
            if (paddingBottom2 < paddingBottom) {
                paddingBottom2 = paddingBottom;
            }

            switch (i) {
                case 0: // top
                    tempCaption.startY = paddingTop2;
                    tempCaption.bottomToTop = false;
                    tempCaption.isYCentered = false;
                    break;

                case 1: // bottom
                    tempCaption.startY = heightToUse - paddingBottom2;
                    tempCaption.bottomToTop = true;
                    tempCaption.isYCentered = false;
                    break;

                case 3:// upper quarter
                    tempCaption.startY = heightToUse / 4 + paddingTop2;
                    tempCaption.bottomToTop = false;
                    tempCaption.isYCentered = true;
                    break;

                case 4:// lower quarter
                    tempCaption.startY = heightToUse - heightToUse / 4 - paddingBottom2;
                    tempCaption.bottomToTop = true;
                    tempCaption.isYCentered = true;
                    break;

                default: // middle
                    tempCaption.startY = heightToUse / 2;
                    tempCaption.bottomToTop = false;
                    tempCaption.isYCentered = true;
                    break;
            }
            // naj se narise v sredino ekrana
            float polSirineSlike = memeWidthField / 2f;
            tempCaption.startX = polSirineSlike;

            if (memeData.dontAdjustForBorder) {
                // Move caption startX and startY by border size
                tempCaption.startY = tempCaption.startY + borderSize.top;
                polSirineSlike = bitmapWidth / 2f;
                tempCaption.startX = polSirineSlike + borderSize.left;
            }
        }
    }

    /**
     * Returns null when the index is outside the list.
     */
    public CaptionData getCaptionData(int i) {
        CaptionData cd = null;
        try {
            cd = captionArray.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (cd);
    }

    /**
     * Returns the live list, so callers' changes show on the next draw.
     */
    public ArrayList<CaptionData> getCaptionArray() {
        return (captionArray);
    }

    public int getSelectedCaptionIndex() {
        return (selectedCaptionIndex);
    }

    /**
     * A non-negative index also anchors the drag at that caption's position. A negative one also
     * removes the first caption whose text, after TextHelper.removeDoubleSpaces, is empty or a
     * single space; at most one such caption is removed per call.
     */
    public void setSelectedCaptionIndex(int selectedCaptionIndex) {
        this.selectedCaptionIndex = selectedCaptionIndex;

        if (selectedCaptionIndex >= 0) {
            try {
                CaptionData captionTemp = captionArray.get(selectedCaptionIndex);
                handleStartX = captionTemp.startX;
                handleStartY = captionTemp.startY;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            chekdAndRemoveEmptyCaption();
        }
    }

    private void chekdAndRemoveEmptyCaption() {
        int captionToRemove = -1;

        // Check is text for a caption is empty
        for (int i = 0; i < captionArray.size(); i++) {
            CaptionData captionData = captionArray.get(i);
            String text = captionData.text;
            text = TextHelper.removeDoubleSpaces(text);

            if (text.equals("") || text.equals(" ")) {
                captionToRemove = i;
                break;
            }
        }

        if (captionToRemove >= 0) {
            // If text box is empty then remove it
            removeCaption(captionToRemove);
        }
    }

    public void setCaptionListener(CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    /**
     * Takes effect on the next getBitmap call; nothing is redrawn here.
     */
    public void setImageRotation(int degrees) {
        this.rotateAngle = degrees;
    }

    /**
     * Records the change for the next draw. With dontAdjustForBorder, captions and stickers are
     * shifted by the border difference. Otherwise captions are re-laid out by list index, and
     * stickers stay where they are.
     */
    public void bordersHaveChanged() {
        if (memeData.dontAdjustForBorder) {
            // just shift content by the new border size
            relocateContent = true;
        } else {
            resetCaptions = true;
        }
    }

    public void setDrawDoneListener(DrawDoneListener drawDoneListener) {
        this.drawDoneListener = drawDoneListener;
    }

    /**
     * Ids come from the clock in milliseconds; lookups by id act on the first sticker with that
     * id. Size and position are set on the sticker's first draw.
     */
    public void addSticker(Bitmap stickerBitmap) {
        StickerData stickerData = new StickerData();
        stickerData.stickerBitmap = stickerBitmap;
        stickerData.id = System.currentTimeMillis();

        stickerArray.add(stickerData);
        stickerData.sendToFront(stickerArray);
    }

    /**
     * Get a StickerData by ID
     */
    private StickerData getSelectedSticker(long stickerID) {
        // Linear search by id; returns null when no sticker has it.
        StickerData returnSticker = null;

        for (int i=0; i<stickerArray.size(); i++) {
            StickerData stickerTemp = stickerArray.get(i);

            if (stickerTemp.id == stickerID) {
                returnSticker = stickerTemp;
                break;
            }
        }

        return(returnSticker);
    }

    /**
     * Removes the first sticker with the id and does nothing when none matches; no redraw is
     * requested.
     */
    public void removeSticker(long stickerID) {
        int stickerIndexToRemove = -1;

        // Remove sticker
        for (int i=0; i<stickerArray.size(); i++) {
            StickerData stickerTemp = stickerArray.get(i);

            if (stickerTemp.id == stickerID) {
                stickerIndexToRemove = i;
                break;
            }
        }

        // If the id was found
        if (stickerIndexToRemove > -1) {
            stickerArray.remove(stickerIndexToRemove);
        }
    }

    public boolean getHasCaptionBeenMoved() {
        return(hasCaptionBeenMoved);
    }

    /**
     * Doubles the composite for non-custom memes on screen and in export alike, from the next
     * getBitmap call on.
     */
    public void setRenderHq(boolean renderHq) {
        this.renderHq = renderHq;
    }

    /**
     * Pixels added on each side of the image in composite coordinates, as computed by getBitmap.
     */
    public static class BorderSize {
        public int left = 0;
        public int right = 0;
        public int top = 0;
        public int bottom = 0;
    }
}
