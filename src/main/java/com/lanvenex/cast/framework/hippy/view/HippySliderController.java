/*
 * Hippy view controller that maps the script-side "ProcessSlider" element onto a HippySliderView.
 * Each property setter named in HippyControllerProps applies one script prop to the view: range,
 * step, value, enabled state, track and thumb tints, and a thumb image loaded from the module's
 * files. Value changes go back to the script as view events through the private SeekListener,
 * which every created view gets.
 */
package com.lanvenex.cast.framework.hippy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.DimenUtils;
import androidx.annotation.Keep;
import com.lanvenex.cast.base.utils.ninepatch.NinePatchChunk;
import com.lanvenex.cast.framework.hippy.R;
import com.lanvenex.cast.framework.hippy.module.ModuleBundleManager;
import com.lanvenex.cast.framework.hippy.module.ModuleInfo;
import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.mtt.hippy.uimanager.HippyViewEvent;

import java.io.File;
import java.lang.reflect.Field;

@HippyController(name = "ProcessSlider")
@Keep
public class HippySliderController extends HippyViewController<HippySliderView> {

    private static final String TAG = "HippySliderController";

    private static final String BUNDLE_LOADER_PATH_PREFIX = "file://";

    private static final String NINE_PATCH_IMG_POSTFIX = ".9.png";

    private String mModuleName;

    private String getAssetsFilePath(Context ctx, String filePath) {
        // 读Module资源文件目录
        String resPath = filePath;
        if (ctx instanceof HippyInstanceContext) {
            HippyBundleLoader loader = ((HippyInstanceContext) ctx).getHippyBundleLoader();
            if (loader != null) {
                String md5BundlePath = loader.getPath();
                String bundleDir;
                if (md5BundlePath.startsWith(BUNDLE_LOADER_PATH_PREFIX)) {
                    bundleDir = md5BundlePath.substring(BUNDLE_LOADER_PATH_PREFIX.length());
                } else {
                    bundleDir = md5BundlePath;
                }
                // The +1 keeps the trailing separator. If the path has no separator, lastIndexOf
                // gives -1, bundleDir becomes "", and filePath is returned as given.
                bundleDir = bundleDir.subSequence(0, bundleDir.lastIndexOf(File.separator) + 1).toString();
                return bundleDir + filePath;
            }
        }

        ModuleInfo moduleInfo = ModuleBundleManager.getInstance().getMainModule();
        if (moduleInfo != null) {
            resPath = ModuleBundleManager.getModuleVersionDir(ctx, moduleInfo.getModuleName(), moduleInfo.getVersion())
                + File.separator + filePath;
        } else {
            PLog.error(TAG, "can not find main module");
        }
        return resPath;
    }

    /**
     * 把指定路径的png、jpg图片转换成Drawable
     */
    private Drawable getBitmapFromPath(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap source = BitmapFactory.decodeFile(path, options);
        // Files ending in ".9.png" go through NinePatchChunk so they can stretch as nine-patch
        // images. Any other image becomes a plain BitmapDrawable.
        if (path.endsWith(NINE_PATCH_IMG_POSTFIX)) {
            return NinePatchChunk.fromBitmap(context, source, null);
        }
        return new BitmapDrawable(context.getResources(), source);
    }

    /**
     * Stores the module name on the controller as a whole, not on the slider passed in, so the
     * last bound value is what the field holds.
     */
    @HippyControllerProps(name = "bindModule", defaultType = HippyControllerProps.STRING)
    public void bindModule(HippySliderView slider, String moduleName) {
        PLog.info(TAG, "bindModule:" + moduleName);
        mModuleName = moduleName;
    }

    @Override
    protected View createViewImpl(Context context) {
        PLog.info(TAG, "createViewImpl");
        HippySliderView seekBar = new HippySliderView(context);
        // This track drawable must resolve to a LayerDrawable with background and progress layers,
        // because both tint setters cast it and look up those layer ids.
        seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.custom_seekbar_track_material));
        // Each new view gets its own SeekListener, which sends the onValueChange and
        // onSlidingComplete events.
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        // Reflection on ProgressBar's private mMaxHeight and mMinHeight sets the bar height limits
        // to 50dp and 10dp. If the fields can't be reached, the exception is printed and the view
        // keeps the platform's default heights.
        try {
            // 调整Max高度
            Field maxHeight = ProgressBar.class.getDeclaredField("mMaxHeight");
            maxHeight.setAccessible(true);
            maxHeight.set(seekBar, DimenUtils.dpToPx(context, 50.0F));

            // 调整min高度
            Field minHeight = ProgressBar.class.getDeclaredField("mMinHeight");
            minHeight.setAccessible(true);
            minHeight.set(seekBar, DimenUtils.dpToPx(context, 10.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seekBar;
    }

    @HippyControllerProps(name = "disabled", defaultType = HippyControllerProps.BOOLEAN)
    public void setDisabled(HippySliderView slider, boolean disabled) {
        PLog.info(TAG, "setDisabled:" + disabled);
        // The script prop says disabled, so it is inverted: disabled=true calls setEnabled(false).
        slider.setEnabled(!disabled);
    }

    @HippyControllerProps(name = "maximumTrackTintColor", defaultType = HippyControllerProps.NUMBER)
    public void setMaximumTrackTintColor(final HippySliderView slider, final Integer maxTrackTintColor) {
        PLog.info(TAG, "setMaximumTrackTintColor:" + maxTrackTintColor);
        // The track colour applies to the background layer, the part of the track past the thumb.
        // The progress layer is handled by setMinimumTrackTintColor.
        LayerDrawable d = (LayerDrawable) slider.getProgressDrawable().getCurrent();
        Drawable shape = d.findDrawableByLayerId(android.R.id.background);
        // A null colour removes any earlier tint rather than applying a colour.
        if (maxTrackTintColor == null) {
            shape.clearColorFilter();
        } else {
            // SRC_IN keeps the layer's shape and alpha but replaces its colour with the given one.
            shape.setColorFilter(maxTrackTintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @HippyControllerProps(name = "maximumValue", defaultType = HippyControllerProps.NUMBER)
    public void setMaximumValue(HippySliderView slider, double maxValue) {
        PLog.info(TAG, "setMaximumValue:" + maxValue);
        // The view recomputes its step count and position after every range or step change, so
        // these props can arrive in any order.
        slider.setMaxValue(maxValue);
    }

    @HippyControllerProps(name = "minimumTrackTintColor", defaultType = HippyControllerProps.NUMBER)
    public void setMinimumTrackTintColor(final HippySliderView slider, final Integer minTrackTintColor) {
        PLog.info(TAG, "setMinimumTrackTintColor:" + minTrackTintColor);
        LayerDrawable d = (LayerDrawable) slider.getProgressDrawable().getCurrent();
        Drawable pb = d.findDrawableByLayerId(android.R.id.progress);
        if (minTrackTintColor == null) {
            pb.clearColorFilter();
        } else {
            pb.setColorFilter(minTrackTintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @HippyControllerProps(name = "minimumValue", defaultType = HippyControllerProps.NUMBER)
    public void setMinimumValue(HippySliderView slider, double minValue) {
        PLog.info(TAG, "setMinimumValue:" + minValue);
        slider.setMinValue(minValue);
    }

    @HippyControllerProps(name = "step", defaultType = HippyControllerProps.NUMBER)
    public void setStep(HippySliderView slider, double step) {
        PLog.info(TAG, "setStep:" + step);
        slider.setStep(step);
    }

    @HippyControllerProps(name = "thumbImage", defaultType = HippyControllerProps.STRING)
    public void setThumbImage(final HippySliderView slider, String imgName) {
        // imgName is taken as relative to the bundle directory or module directory, as resolved by
        // getAssetsFilePath.
        String imgPath = getAssetsFilePath(slider.getContext(), imgName);
        PLog.info(TAG, "thumbImage:" + imgPath);
        // A missing file is only logged, and the current thumb stays.
        if (AppFileUtils.isFile(imgPath)) {
            Drawable drawable = getBitmapFromPath(slider.getContext(), imgPath);
            if (drawable != null) {
                slider.setThumb(drawable);
            }
        } else {
            PLog.error(TAG, "can not find thumbImage file.");
        }
    }

    @HippyControllerProps(name = "thumbTintColor", defaultType = HippyControllerProps.NUMBER)
    public void setThumbTintColor(final HippySliderView slider, Integer color) {
        PLog.info(TAG, "setThumbTintColor:" + color);
        if (color == null) {
            // getThumb is used directly, so this relies on the SeekBar having a thumb drawable.
            slider.getThumb().clearColorFilter();
        } else {
            slider.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @HippyControllerProps(name = "value", defaultType = HippyControllerProps.NUMBER)
    public void setValue(HippySliderView slider, int value) {
        PLog.info(TAG, "setValue:" + value);
        // The listener is detached while the value is set and then put back. Without this, a value
        // pushed from the script would fire onProgressChanged and send an onValueChange event back
        // to the script.
        SeekBar.OnSeekBarChangeListener listener = slider.getOnSeekListener();
        slider.setOnSeekBarChangeListener(null);
        slider.setValue(value);
        slider.setOnSeekBarChangeListener(listener);
    }

    /**
     * Sends slider changes to the script side as view events. The event's target is the view id of
     * the SeekBar.
     */
    private static class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HippyMap params = new HippyMap();
            params.pushInt("target", seekBar.getId());
            // Here "value" is the SeekBar's step index, not mapped through toRealProgress. With
            // range 0..100 and 128 steps, halfway sends 64, not 50.
            params.pushInt("value", progress);
            params.pushBoolean("fromUser", fromUser);
            new HippyViewEvent("onValueChange").send(seekBar, params);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            HippyMap params = new HippyMap();
            params.pushInt("target", seekBar.getId());
            int progress = 0;
            if (seekBar instanceof HippySliderView) {
                // Maps the step index back to the script's value range. Any other SeekBar reports
                // 0.
                progress = (int) ((HippySliderView)seekBar).toRealProgress(seekBar.getProgress());
            }
            params.pushInt("value", progress);
            new HippyViewEvent("onSlidingComplete").send(seekBar, params);
        }
    }
}
