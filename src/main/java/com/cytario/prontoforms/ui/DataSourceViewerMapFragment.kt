/*
 * Shows the rows of a data source as clustered markers on a Google Map, with a bottom sheet for
 * the one highlighted row. Once the map is ready, lookup mode builds its headers locally, and
 * otherwise a headers loader fetches them; a values loader then returns a Cursor.
 * ValuesHandlingTask turns each row with both coordinates into a cluster item, and
 * ClusteringLoader keeps only the items inside the visible bounds and hands them to the
 * ClusterManager, which ClusterItemRenderer draws. The fragment-level fields shared by these steps
 * are clusterItems, selectedItemIds, highlightedRowMarker, visibleBounds and loadFinished. Camera
 * moves trigger reclustering only after the first values pass has finished.
 */
package com.cytario.prontoforms.ui

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.cytario.forms.DataSourceRow
import com.cytario.forms.LookupMetadata
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.DataSourceQueryParams
import com.cytario.prontoforms.R
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.form.Tuple
import com.cytario.prontoforms.utils.CursorUtils
import com.cytario.prontoforms.utils.DistanceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.ln
import kotlin.math.min

/**
 * The host context must implement DataSourceRelativePositionProvider and OnItemSelectedListener,
 * because onAttach casts it to both and would throw otherwise; the filter and position callbacks
 * arrive through the activity's listener interfaces.
 */
class DataSourceViewerMapFragment : Fragment(),
        DataSourceViewerActivity.OnRelativePositionChangeListener,
        DataSourceViewerActivity.OnFiltersChangeListener {

    /**
     * Data source headers keyed by their option (lat, lon, title, desc)
     */
    private var options: Map<String, DataSourceHeader>? = null

    /**
     * Query parameters for the values loader
     */
    private var params: DataSourceQueryParams? = null
    /**
     * Created in the map-ready callback, so it stays null until the map exists; the `?.` calls
     * made before that point do nothing, and a ClusteringLoader built then receives null and adds
     * no items.
     */
    private var clusterManager: ClusterManager<DataSourceClusterItem>? = null

    /**
     * Items list for cluster manager
     */
    private val clusterItems = ArrayList<DataSourceClusterItem>()

    /**
     * Refreshed when the map becomes ready and on every camera idle; ClusteringLoader keeps only
     * the items inside it, and while it is null that loader keeps none.
     */
    private var visibleBounds: LatLngBounds? = null
    /**
     * Built only if the map fragment already has a view in onCreateView; otherwise every progress
     * message is silently skipped through the `?.` calls.
     */
    private var snackbar: Snackbar? = null

    /**
     * Row and marker of the currently highlighted item.
     * After state restore only the row is known until its marker is rendered.
     */
    private var highlightedRowMarker: Tuple<DataSourceRow?, Marker?> = ROW_MARKER_NULL
    /**
     * Peek height is set to 0 in initItemActionViewBehavior, so the collapsed state hides the
     * sheet completely and expanded shows the highlighted row.
     */
    private var itemActionViewBehavior: BottomSheetBehavior<*>? = null
    private var markerTitle: TextView? = null
    private var markerDescription: TextView? = null
    private var selectRowImageView: ImageView? = null
    /**
     * The user's own position marker, drawn violet and without a tag, which keeps it apart from
     * the row markers; setMarker replaces it, so at most one exists.
     */
    private var marker: Marker? = null
    private var listener: OnItemSelectedListener? = null
    /**
     * Always holds a fresh HashSet copy, because the add button, deselectAllItems and the colour
     * logic all read or change this set in place.
     */
    private var selectedItemIds: MutableSet<String?>? = null // MUST BE MUTABLE
    private var positionProvider: DataSourceRelativePositionProvider? = null
    /**
     * A non-null value switches the fragment into lookup mode: coordinate and title columns are
     * named "C" plus a column index, and a radius circle is drawn.
     */
    private var lookupMetadata: LookupMetadata? = null
    /**
     * The latest marker-building run; it is cancelled on stop and before the values loader
     * restarts for new filters.
     */
    private var valuesHandlingTask: ValuesHandlingTask? = null

    //Indicates whether data load has finished. Clustering is restarted on camera idle only after that
    private var loadFinished = false

    //GoogleMap map type constant
    private var mapType: Int = 0

    //Position of a previously selected row, used to zoom the map for lookups
    private var selectedPosition: LatLng? = null
    /**
     * The radius circle currently on the map; drawRadiusCircle removes it before adding a new one.
     */
    private var radiusCircle: Circle? = null
    /**
     * Built once in onCreateView for lookups only and re-centred on each new user marker.
     */
    private var radiusCircleOptions: CircleOptions? = null

    private val isLookup: Boolean
        get() = lookupMetadata != null

    /**
     * Looked up by id in the child fragment manager on every access, so it yields null whenever
     * the layout holds no map fragment under that id.
     */
    private val mapFragment: SupportMapFragment?
        get() = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?

    private var shouldZoomMap = true

    /**
     * After a state restore this returns the saved row even though its marker has not been
     * rendered yet.
     */
    fun getHighlightedRow(): DataSourceRow? {
        return highlightedRowMarker.first
    }

    /**
     * Order matters: lookupMetadata must be read before initItemActionViewBehavior, since that
     * method uses isLookup to decide whether the create-draft button is hidden.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_data_source_viewer_map, container, false)
        // Lookup mode requires a location filter with a radius; the `!!` chain throws if either is
        // missing.
        if (arguments != null && arguments!!.containsKey(ARGUMENTS_LOOKUP_METADATA)) {
            lookupMetadata = arguments?.getSerializable(ARGUMENTS_LOOKUP_METADATA) as LookupMetadata?
            val circleOptions = CircleOptions()
            circleOptions.radius(lookupMetadata!!.locationFilter!!.radius!!.toDouble())
            circleOptions.strokeColor(
                    ContextCompat.getColor(
                            requireActivity(),
                            R.color.map_radius_stroke_color
                    )
            )
            circleOptions.fillColor(
                    ContextCompat.getColor(
                            requireActivity(),
                            R.color.map_radius_fill_color
                    )
            )
            // The circle outline is 1 dp wide, converted to pixels for the current screen density.
            circleOptions.strokeWidth(PixelUtil.dpToPx(1).toFloat())
            radiusCircleOptions = circleOptions
        }
        markerTitle =
                view.findViewById(R.id.text_marker_title)
        markerDescription =
                view.findViewById(R.id.text_marker_description)
        // On first creation the selection comes from the arguments; after recreation it comes from
        // the activity's current selectedRowIds, which may have changed since. Either path must
        // yield a non-null collection, because the next line asserts it.
        val selectedIds = if (savedInstanceState == null) {
            arguments?.getSerializable(ARGUMENTS_SELECTED_ROW_IDS) as? Collection<String?>
        } else {
            (activity as DataSourceViewerActivity?)?.selectedRowIds as? List<String?>
        }
        selectedItemIds = HashSet(selectedIds!!)
        // Falls back to the normal map type when the arguments carry none.
        mapType = requireArguments().getInt(
                ARGUMENTS_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL
        )
        initItemActionViewBehavior(view)
        val mapFragment = mapFragment
        // Everything map-dependent happens in this callback: cluster manager and renderer setup,
        // the click and camera listeners, and the first data load.
        mapFragment?.getMapAsync(OnMapReadyCallback { googleMap: GoogleMap ->
            clusterManager = ClusterManager(activity, googleMap)
            // The custom renderer tags markers with their rows and keeps highlight and colours in
            // sync.
            clusterManager?.renderer = ClusterItemRenderer(context, googleMap, clusterManager)
            googleMap.mapType = mapType
            val uiSettings = googleMap.uiSettings
            uiSettings.isMapToolbarEnabled = false
            // Only row markers carry a tag, set in onClusterItemRendered, so a tap on the violet
            // user marker just recentres the camera. Returning true consumes the event, so the
            // map's default tap handling does not run.
            googleMap.setOnMarkerClickListener { marker: Marker ->
                if (marker.tag != null) {
                    // The row and marker are stored before highlightMarker runs, so the bottom
                    // sheet buttons act on this row.
                    highlightedRowMarker = Tuple.create<DataSourceRow?, Marker?>(
                            marker.tag as DataSourceRow?,
                            marker
                    )
                    highlightMarker(marker)
                }
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLng(
                                marker.position
                        )
                )
                true
            }
            // A tap on empty map collapses the sheet and recolours the previously highlighted
            // marker.
            googleMap.setOnMapClickListener { removeHighlight() }
            // The cluster manager is told first, then the bounds are refreshed, so the restarted
            // ClusteringLoader filters against the region that is actually visible now.
            googleMap.setOnCameraIdleListener {
                clusterManager?.onCameraIdle()
                visibleBounds = googleMap.projection.visibleRegion.latLngBounds
                //Clustering is restarted only after values have been loaded
                if (loadFinished) {
                    LoaderManager.getInstance(this)
                            .restartLoader(
                                    LOADER_ID_VISIBLE_CLUSTERING,
                                    null,
                                    ClusteringCallback()
                            )
                }
            }
            // A long press moves the user's marker there and reports the position to the host
            // activity.
            googleMap.setOnMapLongClickListener { latLng: LatLng ->
                setMarker(latLng, googleMap)
                positionProvider?.setRelativePosition(latLng)
            }
            // Captures the initial region so the first clustering pass, started by
            // ValuesHandlingTask, has bounds to filter against.
            visibleBounds = googleMap.projection.visibleRegion.latLngBounds
            // Lookups already know their columns and skip the headers loader; otherwise the
            // headers are loaded first and their onLoadFinished starts the values load.
            if (isLookup) {
                loadValues(createLookupDataSourceHeaders())
            } else {
                LoaderManager.getInstance(this)
                        .initLoader(LOADER_ID_HEADERS, null, HeadersLoaderCallback())
            }
        })
        val mapView: View? = mapFragment?.view
        if (mapView != null) {
            snackbar =
                    Snackbar.make(mapView, "", Snackbar.LENGTH_INDEFINITE)
        }
        // The query parameters start with the data source id only; headers and filters are added
        // later in loadValues or onFiltersChanged.
        params = DataSourceQueryParams(
                requireArguments().getString(
                        ARGUMENTS_DATA_SOURCE_ID
                )
        )
        // Restores zoom intent, map type and the highlighted row. The marker is left null, and
        // ClusterItemRenderer pairs it with the row once a marker with the same id is rendered.
        if (savedInstanceState != null) {
            shouldZoomMap = savedInstanceState.getBoolean(STATE_SHOULD_ZOOM_MAP)
            setMapType(savedInstanceState.getInt(STATE_MAP_TYPE))
            if (savedInstanceState.containsKey(STATE_HIGHLIGHTED_MARKER_ROW)) {
                val parcelable =
                        savedInstanceState.getParcelable<DataSourceRow>(STATE_HIGHLIGHTED_MARKER_ROW)
                highlightedRowMarker = Tuple.create(parcelable!!, null)
            }
        }
        return view
    }

    /**
     * Filters are always stored in params, but the values loader is restarted only if it already
     * exists; a load that has not started yet picks the filters up in loadValues instead.
     */
    override fun onFiltersChanged(filters: Map<DataSourceHeader, String>) {
        params?.setFilters(filters)
        val manager =
                LoaderManager.getInstance(this)
        if (manager.getLoader<Any?>(LOADER_ID_VALUES) != null) {
            // The running task is cancelled first, so its coroutine ends before it can replace
            // clusterItems with rows from the old filters.
            valuesHandlingTask?.cancel()
            manager.restartLoader(
                    LOADER_ID_VALUES,
                    null,
                    ValuesLoaderCallback()
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        positionProvider = context as DataSourceRelativePositionProvider
        listener = context as OnItemSelectedListener
    }

    /**
     * Stopping cancels marker building; the values loader keeps its cursor, and a new task is
     * created only when that loader delivers a cursor again.
     */
    override fun onStop() {
        super.onStop()
        if (valuesHandlingTask != null) {
            valuesHandlingTask!!.cancel()
        }
    }

    /**
     * Only the row is saved, since the map Marker cannot be put in a Bundle; the restore path in
     * onCreateView re-pairs it later.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_SHOULD_ZOOM_MAP, shouldZoomMap)
        outState.putInt(STATE_MAP_TYPE, mapType)
        if (highlightedRowMarker.first != null) {
            outState.putParcelable(
                    STATE_HIGHLIGHTED_MARKER_ROW,
                    highlightedRowMarker.first
            )
        }
    }

    /**
     * For lookups the first reported position places the user's marker and zooms to fit the
     * radius; later reports are ignored while a marker exists, for example after a long press.
     */
    override fun onRelativePositionChanged(position: LatLng?) {
        if (position != null && isLookup && marker == null) {
            mapFragment!!.getMapAsync { googleMap: GoogleMap ->
                setMarker(
                        position,
                        googleMap
                )
                zoomMap(position, googleMap)
            }
        }
    }

    /**
     * The type is stored first so it also survives in saved state, then applied once the map is
     * ready.
     */
    fun setMapType(mapType: Int) {
        this.mapType = mapType
        val mapFragment = mapFragment
        mapFragment?.getMapAsync(
                OnMapReadyCallback { googleMap: GoogleMap -> googleMap.mapType = this@DataSourceViewerMapFragment.mapType })
    }

    /**
     * Reclustering re-renders the markers, so their colours reflect the new selection set.
     */
    fun setSelectedItemIds(selectedItemIds: Set<String?>) {
        this.selectedItemIds = HashSet(selectedItemIds)
        LoaderManager.getInstance(this)
                .restartLoader(LOADER_ID_VISIBLE_CLUSTERING, null, ClusteringCallback())
    }

    /**
     * The set is cleared in place rather than replaced, then the clustering loader restarts so the
     * azure selected markers return to the default colour.
     */
    fun deselectAllItems() {
        itemActionViewBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        highlightedRowMarker = ROW_MARKER_NULL
        selectedItemIds?.clear()
        LoaderManager.getInstance(this)
                .restartLoader(LOADER_ID_VISIBLE_CLUSTERING, null, ClusteringCallback())
    }

    /**
     * Creates list of data source headers when call comes from lookup view
     * First item is always the display column. Latitude, longitude and a distance header follow
     * when both coordinate columns are set
     *
     * @return list of data source headers
     */
    private fun createLookupDataSourceHeaders(): List<DataSourceHeader> {
        // Column headers are named "C" plus the column index, matching the column names
        // ValuesHandlingTask reads; for example, display column 3 becomes "C3".
        val headers = ArrayList<DataSourceHeader>()
        headers.add(DataSourceHeader("C" + lookupMetadata?.displayColumnIndex))
        // Coordinate headers, plus the extra "distance" header, are added only when both
        // coordinate columns are configured; otherwise only the display column is queried.
        if (lookupMetadata?.latitudeColumnIndex != null && lookupMetadata?.longitudeColumnIndex != null) {
            headers.add(DataSourceHeader("C" + lookupMetadata?.latitudeColumnIndex))
            headers.add(DataSourceHeader("C" + lookupMetadata?.longitudeColumnIndex))
            //Adding dummy header for evaluating distance
            val distanceHeaderDummy = DataSourceHeader()
            // The "distance" header has no backing column index and is passed to the values query
            // through params along with the real headers.
            distanceHeaderDummy.identifier = "distance"
            distanceHeaderDummy.name = "distance"
            distanceHeaderDummy.description = "distance"
            headers.add(distanceHeaderDummy)
        }
        return headers
    }

    /**
     * Called when user put marker for his location
     * For lookups a radius circle is drawn around it
     *
     * @param position position to create marker
     */
    private fun setMarker(position: LatLng, googleMap: GoogleMap) {
        // The previous user marker is removed first, so only one violet marker exists at a time.
        marker?.remove()
        val markerOptions = MarkerOptions()
        markerOptions.position(position)
        markerOptions.icon(
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)
        )
        marker = googleMap.addMarker(markerOptions)
        if (isLookup) {
            drawRadiusCircle(position, googleMap)
        }
    }

    /**
     * Draws circle around user's marker in order to represent filtering radius
     * Creates new circle on every new marker creation
     *
     * @param position position taken from created marker
     */
    private fun drawRadiusCircle(
            position: LatLng,
            googleMap: GoogleMap
    ) {
        // The old circle is removed before a new one is added; the shared options object is
        // re-centred in place through apply.
        if (radiusCircle != null) {
            radiusCircle!!.remove()
        }
        radiusCircle = googleMap.addCircle(radiusCircleOptions?.apply { center(position) })
    }

    /**
     * Removes highlight if not removed yet
     */
    private fun removeHighlight() {
        // Does nothing when no marker is paired with the highlight, such as a restored row whose
        // marker is not rendered yet.
        if (highlightedRowMarker.second != null) {
            itemActionViewBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            val oldHighlightedMarker = highlightedRowMarker.second
            // The state is reset before recolouring, so updateMarkerColor no longer sees the old
            // marker as highlighted and gives it the selected or default colour instead.
            highlightedRowMarker = ROW_MARKER_NULL
            updateMarkerColor(oldHighlightedMarker)
        }
    }

    /**
     * Highlight the selected marker
     *
     * @param highlightedMarker to highlight
     */
    private fun highlightMarker(highlightedMarker: Marker) {
        // Only the bottom sheet is filled here: a check icon if the row is already selected, an
        // add icon otherwise, and title or snippet rows hidden when empty. Marker icons are
        // handled by updateMarkerColor.
        val dataSourceRow = highlightedMarker.tag as DataSourceRow?
        if (selectedItemIds != null && selectedItemIds!!
                        .contains(dataSourceRow?.id)
        ) {
            selectRowImageView?.setImageResource(R.drawable.ic_check_circle_black_24dp)
        } else {
            selectRowImageView?.setImageResource(R.drawable.ic_add_circle_outline_black_24dp)
        }
        if (!LangUtils.isEmpty(highlightedMarker.title)) {
            markerTitle?.visibility = View.VISIBLE
            markerTitle?.text = highlightedMarker.title
        } else {
            markerTitle?.visibility = View.GONE
        }
        if (!LangUtils.isEmpty(highlightedMarker.snippet)) {
            markerDescription?.visibility = View.VISIBLE
            markerDescription?.text = highlightedMarker.snippet
        } else {
            markerDescription?.visibility = View.GONE
        }
        itemActionViewBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun initItemActionViewBehavior(fragmentView: View) {
        val layout =
                fragmentView.findViewById<View>(R.id.design_bottom_sheet)
        itemActionViewBehavior = BottomSheetBehavior.from(layout)
        // A peek height of 0 makes the collapsed state fully hidden, so the sheet shows only while
        // a row is highlighted.
        itemActionViewBehavior?.peekHeight = 0
        itemActionViewBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        selectRowImageView =
                layout.findViewById(R.id.button_add)
        // Toggles the highlighted row in the selection set, swaps the icon and tells the listener.
        // cluster() then re-renders the markers so their colours pick up the change.
        selectRowImageView?.setOnClickListener {
            val selectedRow = highlightedRowMarker.first
            if (selectedItemIds?.contains(selectedRow?.id) == true) {
                selectedItemIds?.remove(selectedRow!!.id)
                selectRowImageView?.setImageResource(R.drawable.ic_add_circle_outline_black_24dp)
                listener?.onItemSelected(selectedRow, false)
            } else {
                selectedItemIds?.add(selectedRow!!.id)
                selectRowImageView?.setImageResource(R.drawable.ic_check_circle_black_24dp)
                listener?.onItemSelected(selectedRow, true)
            }
            clusterManager?.cluster()
        }
        // Lookups cannot create drafts, so the button is hidden; otherwise it asks the activity
        // for a single draft and clears the highlight.
        if (isLookup) {
            val createDraft: View =
                    layout.findViewById(R.id.button_create_draft)
            createDraft.visibility = View.GONE
        } else {
            val createDraft: View =
                    layout.findViewById(R.id.button_create_draft)
            createDraft.setOnClickListener {
                // Identity comparison with the shared sentinel; any Tuple created on a tap or
                // restore differs from it.
                if (highlightedRowMarker !== ROW_MARKER_NULL) {
                    val dataSourceViewerActivity =
                            activity as DataSourceViewerActivity?
                    dataSourceViewerActivity?.createSingleDraft()
                    removeHighlight()
                }
            }
        }
        // Opens directions to the highlighted marker. For example, 1.5, 2.25 becomes the text
        // "1.5,2.25", Uri.encode turns the comma into %2C, and the URI ends with
        // destination=1.5%2C2.25.
        val showInMapsButton: View = layout.findViewById(R.id.button_direction)
        showInMapsButton.setOnClickListener {
            if (highlightedRowMarker.second != null) {
                val latLng = highlightedRowMarker.second!!.position
                val stringUri = String.format(
                        GOOGLE_DIRECTIONS_URI,
                        Uri.encode(latLng.latitude.toString() + "," + latLng.longitude.toString())
                )
                val gmmIntentUri = Uri.parse(stringUri)
                val mapIntent =
                        Intent(Intent.ACTION_VIEW, gmmIntentUri)
                startActivity(mapIntent)
            }
        }
    }

    /**
     * Target position and zoom map to it
     *
     * @param position position for marker
     */
    private fun zoomMap(position: LatLng?, googleMap: GoogleMap?) {
        // Zooms only once per fragment, because shouldZoomMap is cleared here and kept in saved
        // state; it relies on lookup metadata with a radius.
        if (shouldZoomMap && position != null && googleMap != null) {
            val radius = lookupMetadata!!.locationFilter!!.radius
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            position,
                            calculateZoomLevel(radius!!)
                    )
            )
            shouldZoomMap = false
        }
    }

    /**
     * Defines zoom level in the map, based on a size of map fragment (in dp), and a desired map coverage (in meters)
     * Area around marker calculation
     */
    private fun calculateZoomLevel(radius: Int): Float {
        // Returns zoom 0, the widest view, when the fragment has no view yet.
        val view = view
        return if (view != null) {
            // Pixels become dp as px*160/dpi with integer division before conversion; for example,
            // 1080 px at 480 dpi gives 360 dp.
            val dpWidth = (view.measuredWidth * 160 / resources.displayMetrics.densityDpi).toDouble()
            val dpHeight = (view.measuredHeight * 160 / resources.displayMetrics.densityDpi).toDouble()

            //Shortest side of the map in dp
            val minSize = min(dpWidth, dpHeight)

            //final map zoom level
            val zoom = ln(40000000.0 / (radius * 2) * (minSize / 256)) / ln(2.0)
            // zoom = log2(40,000,000 / (2*radius) * minSize/256), treating 40,000,000 m as the
            // world's width and 256 dp as its size at zoom 0. For example, a 5,000 m radius on a
            // 256 dp map gives log2(4000), about 11.97.
            zoom.toFloat()
        } else {
            0.0f
        }
    }

    /**
     * Loads values with headers into cursor
     *
     * @param headers list of headers to be added
     */
    private fun loadValues(headers: Collection<DataSourceHeader?>) {
        // The headers are copied into a new list; filters already set on the activity are applied
        // too, so filter changes made before the values loader existed still count.
        params?.setHeaders(ArrayList(headers))
        val dataSourceViewerActivity =
                activity as DataSourceViewerActivity?
        val filters = dataSourceViewerActivity?.filters
        if (filters != null) {
            params?.setFilters(filters)
        }
        // initLoader reuses an existing loader with this id and its data rather than querying
        // again; onFiltersChanged uses restartLoader when a fresh query is needed.
        LoaderManager.getInstance(this)
                .initLoader(LOADER_ID_VALUES, null, ValuesLoaderCallback())
    }

    /**
     * Sets the marker color: green if highlighted, azure if its row is selected, default otherwise
     */
    private fun updateMarkerColor(changedMarker: Marker?) {
        // Priority is highlighted (green), then selected row (azure), then the default colour. A
        // marker without a row tag can only be green or default.
        val defaultMarkerColor: BitmapDescriptor
        if (changedMarker == highlightedRowMarker.second) {
            defaultMarkerColor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)
            changedMarker?.setIcon(defaultMarkerColor)
            return
        } else if (changedMarker?.tag != null && selectedItemIds != null) {
            val row = changedMarker.tag as DataSourceRow?
            if (selectedItemIds!!.contains(row?.id)) {
                defaultMarkerColor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
                changedMarker.setIcon(defaultMarkerColor)
                return
            }
        }
        changedMarker?.setIcon(BitmapDescriptorFactory.defaultMarker())
    }

    /**
     * Runs the headers-with-options query on a background thread. The resulting map is keyed by
     * option names, of which "lat", "lon", "title" and "desc" are read in this fragment.
     */
    private class HeadersWithOptionsLoader(context: Context?, private val dataSourceId: String) :
            AbstractAsyncTaskLoader<Map<String, DataSourceHeader>>(context) {

        override fun loadInBackground(): Map<String, DataSourceHeader> {
            val dataSourceOpenHelper =
                    ApplicationStore.getInstance()
                            .getDataSourceOpenHelper(dataSourceId)
            return dataSourceOpenHelper.queryHeadersWithOptions()
        }
    }

    /**
     * Loads headers with options and then the values
     */
    inner class HeadersLoaderCallback
        : LoaderManager.LoaderCallbacks<Map<String, DataSourceHeader>> {

        override fun onCreateLoader(
            id: Int,
            args: Bundle?
        ): Loader<Map<String, DataSourceHeader>> {
            // params is assigned in onCreateView, before the map-ready callback can start this
            // loader.
            val dataSourceId = params!!.dataSourceId
            return HeadersWithOptionsLoader(activity, dataSourceId)
        }

        override fun onLoadFinished(
            loader: Loader<Map<String, DataSourceHeader>>,
            data: Map<String, DataSourceHeader>
        ) {
            // Options are stored before the values load starts, because ValuesHandlingTask reads
            // the lat/lon/title/desc columns from them.
            options = data
            loadValues(data.values)
        }

        override fun onLoaderReset(loader: Loader<Map<String, DataSourceHeader>>) {}
    }

    /**
     * After markers handling finished we should redraw [.ClusteringCallback] in order to show them
     */
    inner class ClusteringCallback :
            LoaderManager.LoaderCallbacks<List<DataSourceClusterItem>> {

        /**
         * The loader copies clusterItems when constructed and captures the bounds and cluster
         * manager as they are at this moment.
         */
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<DataSourceClusterItem>> {
            return ClusteringLoader(
                    activity,
                    clusterItems,
                    visibleBounds,
                    clusterManager
            )
        }

        override fun onLoadFinished(
            loader: Loader<List<DataSourceClusterItem>>,
            data: List<DataSourceClusterItem>
        ) {
            // The loader has already replaced the manager's items; cluster() redraws them here.
            // For lookups the map then zooms once to the position of a preselected row, if one was
            // found.
            clusterManager?.cluster()
            if (isLookup) {
                val googleMapSupportFragment: SupportMapFragment? =
                        mapFragment
                googleMapSupportFragment?.getMapAsync { googleMap: GoogleMap? ->
                    if (selectedPosition != null) {
                        zoomMap(selectedPosition, googleMap)
                    }
                }
            }
        }

        override fun onLoaderReset(loader: Loader<List<DataSourceClusterItem>>) {
            //Nothing to do here
        }
    }

    /**
     * Turns a values Cursor into cluster items: rows are read on the IO dispatcher, and the
     * results are published and clustering restarted on the main thread.
     */
    inner class ValuesHandlingTask(private val cursor: Cursor) {
        /**
         * The total row count, captured once for the progress text.
         */
        private val count = cursor.count
        private var job: Job? = null

        fun execute() {
            // Each run gets its own MainScope, so it ends only by finishing or by cancel(), not
            // with the fragment's lifecycle.
            job = MainScope().launch {
                snackbar?.setText("Begin markers handling")
                snackbar?.show()
                val handledItems = ArrayList<DataSourceClusterItem>()
                withContext(Dispatchers.IO) {
                    // Rewinds the cursor, so a cursor delivered again by the loader is read from
                    // its first row.
                    cursor.moveToPosition(-1)
                    while (cursor.moveToNext()) {
                        // Cancellation is checked once per row, so a cancelled run stops after at
                        // most one more row and its partly filled list is discarded.
                        if (job?.isCancelled == true) {
                            break
                        }
                        // The row id is read from the "_id" column and compared against the
                        // selected ids.
                        val rowId = CursorUtils.getString(cursor, "_id")
                        var latitude: Double? = null
                        var longitude: Double? = null
                        if (isLookup) {
                            if (lookupMetadata?.latitudeColumnIndex != null
                                    && lookupMetadata?.longitudeColumnIndex != null
                            ) {
                                latitude = DistanceUtil.parseCoordinate(
                                        CursorUtils.getString(
                                                cursor,
                                                "C" + lookupMetadata?.latitudeColumnIndex
                                        )
                                )
                                longitude = DistanceUtil.parseCoordinate(
                                        CursorUtils.getString(
                                                cursor,
                                                "C" + lookupMetadata?.longitudeColumnIndex
                                        )
                                )
                            }
                        } else {
                            latitude = DistanceUtil.parseCoordinate(
                                    CursorUtils.getString(
                                            cursor,
                                            options!!["lat"]?.identifier
                                    )
                            )
                            longitude = DistanceUtil.parseCoordinate(
                                    CursorUtils.getString(
                                            cursor,
                                            options!!["lon"]?.identifier
                                    )
                            )
                        }
                        // Rows missing either coordinate, or whose coordinate
                        // DistanceUtil.parseCoordinate returns as null, get no marker.
                        if (latitude != null && longitude != null) {
                            val latLng = LatLng(latitude, longitude)
                            //Meaning that current row is selected previously before fragment creation
                            if (selectedItemIds?.contains(rowId) == true) {
                                // If several selected rows have coordinates, the last one read
                                // sets the zoom target.
                                selectedPosition = latLng
                            }
                            val dataSourceRow = DataSourceRow.fromCursor(cursor)
                            var name: String? = null
                            var description: String? = null
                            // Lookups title the marker with the display column and leave the
                            // snippet empty; otherwise title and description come from the
                            // optional "title" and "desc" options.
                            if (isLookup) {
                                name = dataSourceRow.getValue(lookupMetadata!!.displayColumnIndex)
                            } else {
                                val nameKey = if (options != null && options!!.containsKey("title")) {
                                    options!!["title"]?.identifier
                                } else {
                                    null
                                }
                                val descriptionKey = if (options != null && options!!.containsKey("desc")) {
                                    options!!["desc"]?.identifier
                                } else {
                                    null
                                }
                                if (nameKey != null) {
                                    name = CursorUtils.getString(cursor, nameKey)
                                }
                                if (descriptionKey != null) {
                                    description = CursorUtils.getString(cursor, descriptionKey)
                                }
                            }
                            handledItems.add(
                                    DataSourceClusterItem(
                                            latLng,
                                            name,
                                            description,
                                            dataSourceRow
                                    )
                            )
                            // Progress is reported at cursor positions 0, 1000, 2000 and so on,
                            // but only when that row had coordinates. With 2,500 rows the text
                            // reaches "2000/2500 markers were handled". The update switches to
                            // Main because the snackbar is a view.
                            if (cursor.position % 1000 == 0) {
                                withContext(Dispatchers.Main) {
                                    snackbar?.setText(
                                            String.format(
                                                    "%s/%s markers were handled",
                                                    cursor.position,
                                                    count
                                            )
                                    )
                                }
                            }
                        }
                    }
                }
                // The list is replaced as a whole on the main thread, so a ClusteringLoader built
                // earlier keeps working on its own copy.
                clusterItems.clear()
                clusterItems.addAll(handledItems)
                snackbar?.dismiss()
                LoaderManager.getInstance(this@DataSourceViewerMapFragment)
                        .restartLoader(LOADER_ID_VISIBLE_CLUSTERING, null, ClusteringCallback())
                // Set only after the first complete run, which also allows camera-idle events to
                // restart clustering from then on.
                loadFinished = true
            }
        }

        fun cancel() {
            if (job != null) {
                job!!.cancel()
            }
        }
    }

    /**
     * Loads values into cursor. After creates markers based on latitude and longitude
     */
    private inner class ValuesLoaderCallback : LoaderManager
        .LoaderCallbacks<Cursor> {
        // The values query uses the current params (headers and filters) and, for lookups, the
        // lookup metadata.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return DataSourceValuesLoader(
                    activity,
                    params,
                    lookupMetadata
            )
        }

        // Each cursor the loader delivers starts a new handling task stored in valuesHandlingTask.
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            if (data != null) {
                valuesHandlingTask = ValuesHandlingTask(data)
                valuesHandlingTask?.execute()
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }

    /**
     * Item model of a data source row on the map
     */
    inner class DataSourceClusterItem
        (
            private val position: LatLng,
            private val title: String?,
            private val description: String?,
            val dataSourceRow: DataSourceRow
    ) :
            ClusterItem {

        override fun getPosition(): LatLng {
            return position
        }

        override fun getTitle(): String? {
            return title
        }

        override fun getSnippet(): String? {
            return description
        }
    }

    /**
     * Renders cluster items and keeps the highlighted marker in sync
     */
    internal inner class ClusterItemRenderer(
            context: Context?, map: GoogleMap?,
            clusterManager: ClusterManager<DataSourceClusterItem>?
    ) : DefaultClusterRenderer<DataSourceClusterItem>(context, map, clusterManager) {

        /**
         * Tagging the marker with its row lets taps and the colour logic find the row again. A row
         * restored from saved state is paired with the first rendered marker that has the same row
         * id.
         */
        override fun onClusterItemRendered(clusterItem: DataSourceClusterItem, marker: Marker) {
            //Adding data row as marker tag
            marker.tag = clusterItem.dataSourceRow
            if (highlightedRowMarker.second == null && highlightedRowMarker.first != null) {
                if (clusterItem.dataSourceRow.id == highlightedRowMarker.first?.id) {
                    highlightedRowMarker = Tuple.create(
                            highlightedRowMarker.first,
                            marker
                    )
                    highlightMarker(marker)
                    updateMarkerColor(marker)
                    super.onClusterItemRendered(clusterItem, marker)
                    return
                }
            }
            // A re-render of the current highlighted marker refreshes the sheet, so its selection
            // icon stays correct.
            if (marker == highlightedRowMarker.second) {
                highlightMarker(marker)
            }
            updateMarkerColor(marker)
            super.onClusterItemRendered(clusterItem, marker)
        }

        /**
         * If the highlighted row has been folded into a cluster, its own marker is gone, so the
         * highlight and sheet are cleared.
         */
        override fun onClusterRendered(cluster: Cluster<DataSourceClusterItem>, marker: Marker) {
            if (highlightedRowMarker !== ROW_MARKER_NULL && highlightedRowMarker.first != null) {
                for (clusterItem in cluster.items) {
                    if (clusterItem.dataSourceRow.id == highlightedRowMarker.first?.id) {
                        removeHighlight()
                        break
                    }
                }
            }
            super.onClusterRendered(cluster, marker)
        }
    }

    /**
     * Separated loading task for map markers
     */
    private class ClusteringLoader(
            context: Context?,
            clusterItems: List<DataSourceClusterItem>?,
            visibleBounds: LatLngBounds?,
            clusterManager: ClusterManager<DataSourceClusterItem>?
    ) : AbstractAsyncTaskLoader<List<DataSourceClusterItem>>(context) {

        /**
         * Copies the items on the constructing thread, so the background loop never sees
         * clusterItems being replaced.
         */
        private val mClusterItems: List<DataSourceClusterItem> = ArrayList(clusterItems!!)
        private val mVisibleBounds: LatLngBounds? = visibleBounds
        private val mClusterManager: ClusterManager<DataSourceClusterItem>? = clusterManager

        /**
         * Keeps the items inside the captured bounds, or none when no bounds were known, and swaps
         * them into the cluster manager; drawing waits for cluster() in onLoadFinished.
         */
        override fun loadInBackground(): List<DataSourceClusterItem> {
            val result =
                    ArrayList<DataSourceClusterItem>()
            for (clusterItem in mClusterItems) {
                if (mVisibleBounds != null && mVisibleBounds.contains(clusterItem.position)) {
                    result.add(clusterItem)
                }
            }
            mClusterManager?.clearItems()
            mClusterManager?.addItems(result)
            return result
        }
    }

    companion object {
        const val ARGUMENTS_MAP_TYPE = "arguments_map_type"
        const val ARGUMENTS_SELECTED_ROW_IDS = "arguments_selected_row_ids"
        private const val ARGUMENTS_DATA_SOURCE_ID =
                "arguments_data_source_id"
        private const val ARGUMENTS_LOOKUP_METADATA =
                "arguments_lookup_metadata"
        const val LOADER_ID_HEADERS = 0
        const val LOADER_ID_VALUES = 1
        const val LOADER_ID_VISIBLE_CLUSTERING = 2
        /**
         * A shared "nothing highlighted" value, recognised by identity in the create-draft handler
         * and in onClusterRendered.
         */
        private val ROW_MARKER_NULL =
                Tuple.create<DataSourceRow?, Marker?>(null, null)
        const val STATE_HIGHLIGHTED_MARKER_ROW = "state_highlighted_marker_row"
        const val STATE_MAP_TYPE = "state_map_type"
        const val STATE_SHOULD_ZOOM_MAP = "state_should_zoom_map"

        private const val GOOGLE_DIRECTIONS_URI =
                "https://www.google.com/maps/dir/?api=1&destination=%s"

        /**
         * Lookup metadata is added only when present, and the presence of that key is what
         * switches onCreateView into lookup mode.
         */
        fun newInstance(
                dataSourceId: String?,
                selectedRowIds: ArrayList<String?>?,
                mapType: Int,
                metadata: LookupMetadata?
        ): DataSourceViewerMapFragment {
            val dataSourceViewerFragment =
                    DataSourceViewerMapFragment()
            val args = Bundle()
            args.putString(ARGUMENTS_DATA_SOURCE_ID, dataSourceId)
            args.putStringArrayList(ARGUMENTS_SELECTED_ROW_IDS, selectedRowIds)
            args.putInt(ARGUMENTS_MAP_TYPE, mapType)
            if (metadata != null) {
                args.putSerializable(ARGUMENTS_LOOKUP_METADATA, metadata)
            }
            dataSourceViewerFragment.arguments = args
            return dataSourceViewerFragment
        }
    }
}
