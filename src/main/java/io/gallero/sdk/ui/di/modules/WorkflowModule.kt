/*
 * Dagger module that builds a per-fragment WorkflowScannersFactory from the Application and the
 * optional accepted angle and size scores. It then registers the caller's custom mappings from
 * step class to scanner class on that factory.
 */
package io.gallero.sdk.ui.di.modules

import android.app.Application
import dagger.Module
import dagger.Provides
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.entity.workflow.WorkflowScanner
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import java.util.HashMap

@Module
class WorkflowModule(
    private val customWorkflowScanners: HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>> = hashMapOf(),
    private val acceptedAngleScore: Double?,
    private val acceptedSizeScore: Double?
) {

    /**
     * Application comes from the dependency graph, not from the constructor.
     */
    @Provides
    @PerFragment
    internal fun provideWorkflowScannersFactory(application: Application) =
        WorkflowScannersFactory(application, acceptedAngleScore, acceptedSizeScore)
            .apply { addScanners(customWorkflowScanners) }

}
