/*
 * Stores a captured image as a draft page and wraps that one blocking repository call in a
 * Flowable. Nothing runs until the Flowable is subscribed to. On success the Flowable emits the
 * resulting Page and completes. An IOException is logged and becomes the stream's error.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.RectF
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.gallero.sdk.persistence.DraftPagesRepository
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import java.io.IOException
import javax.inject.Inject
import net.syvodor.snap.lib.detector.PageAspectRatio
import net.syvodor.snap.util.log.LoggerProvider

/**
 * Use case for storing a taken picture in the draft pages repository.
 */
class SaveTakenPictureUseCase @Inject constructor(
    private val draftSnapRepository: DraftPagesRepository
) {

    /**
     * Each omitted argument is read from a freshly built DEFAULT() configuration. Each
     * subscription stores the picture again, so a resubscribed Flowable adds another page.
     */
    fun saveTakenPicture(image: ByteArray,
                         imageOrientation: Int = PageStorageProcessor.Configuration.DEFAULT().imageOrientation,
                         imageScale: Float = PageStorageProcessor.Configuration.DEFAULT().imageScale,
                         requiredAspectRatios: List<PageAspectRatio> =
                             PageStorageProcessor.Configuration.DEFAULT().requiredAspectRatios,
                         rectOfInterest: RectF = PageStorageProcessor.Configuration.DEFAULT().rectOfInterest,
                         documentImageSizeLimit: PageStorageProcessor.Configuration.Size =
                             PageStorageProcessor.Configuration.DEFAULT().documentImageSizeLimit
    ): Flowable<Page> {

        return Flowable.create({ e ->
            try {
                // The call blocks on the thread that subscribes, so callers pick that thread with
                // subscribeOn.
                val snap = draftSnapRepository.addTakenPicture(image, imageOrientation, imageScale, requiredAspectRatios, rectOfInterest, documentImageSizeLimit)
                e.onNext(snap)
            } catch (throwable: IOException) {
                // An IOException is logged and delivered to the subscriber as an error.
                LoggerProvider.getLogger().logException(throwable)
                e.onError(throwable)
                // Returning here keeps onComplete from running after onError has already ended the
                // stream.
                return@create
            }

            // This is reached only after onNext, so a successful stream carries exactly one Page.
            e.onComplete()
        }, BackpressureStrategy.DROP)
    }

}
