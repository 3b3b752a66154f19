package net.syvodor.snap.process.compose;

import java.util.List;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.util.device.DeviceUtils;

/**
 * The ComposerFactory of the OCR feature (missing SDK class): the text-layer composers, or the
 * plain ones on low-RAM devices.
 */
public class SecondaryComposerFactory implements ComposerFactory {

    private final DeviceUtils mDeviceUtils;
    private final ComposerFactory mTextLayerComposers;
    private final ComposerFactory mPlainComposers;

    public SecondaryComposerFactory(DeviceUtils deviceUtils, ComposerFactory textLayerComposers,
            SimpleComposer imageComposer, SimpleComposer compositeComposer) {
        mDeviceUtils = deviceUtils;
        mTextLayerComposers = textLayerComposers;
        mPlainComposers = new BaseComposerFactory(imageComposer, compositeComposer);
    }

    @Override
    public SimpleComposer composer(List<Page> pages) {
        return mDeviceUtils.isLowRamDevice() ? mPlainComposers.composer(pages)
                : mTextLayerComposers.composer(pages);
    }
}
