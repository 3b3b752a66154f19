/*
 * Sets a location question from a point the user picks on a map in GeoMapActivity. onLaunch reads
 * the provider's current Location and, when there is one, passes its latitude and longitude so the
 * map can center on it. It also adds the in-memory extras for the question and record. onResult
 * reads the chosen Coordinates back from the result, wraps them as a manual Location, and stores
 * them in the GeoAnswerProvider.
 */
package com.cytario.prontoforms.requests;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.Coordinates;
import com.cytario.prontoforms.form.GeoAnswerProvider;
import com.cytario.prontoforms.ui.GeoMapActivity;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

public class ActivityGeoMapRequest extends AbstractRequest
{
    public static RequestFactory createFactory()
    {
        return (activity, wrapper) -> new ActivityGeoMapRequest(activity, wrapper);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper wrapper)
    {
        // Request code REQUEST_ACTIVITY_GEO_MAP is shared with onLaunch so the result returns to
        // this request.
        activity.launchRequest(wrapper.getPath(), REQUEST_ACTIVITY_GEO_MAP, null);
    }

    private ActivityGeoMapRequest(AbstractFormActivity activity, DataRecordWrapper wrapper)
    {
        // Uses the base constructor without a permissions argument, as choosing a point on a map
        // reads no device location here.
        super(activity, wrapper);

    }

    @Override
    public void onLaunch(QuestionWrapper wrapper, Bundle savedState)
    {
        // include current location if it exists to center map
        GeoAnswerProvider provider = (GeoAnswerProvider) wrapper.getAnswerProvider();

        Location location = provider.getLocation();
        // A question with no location yet sends null coordinates, leaving the map's starting view
        // to GeoMapActivity.
        Coordinates coordinates = location == null ? null : new Coordinates(location.getLatitude(), location.getLongitude());

        // include in-memory extras for the current question and record
        Intent intent = GeoMapActivity.makeIntent(getActivity(), coordinates);
        // The in-memory extras for the current question and record are attached before the
        // activity starts.
        addInMemoryExtras(intent);

        getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_GEO_MAP);
    }

    @Override
    public void onResult(QuestionWrapper wrapper, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // this result returns a coordinates object which we package up as a manual location
            if (data == null)
            {
                // A missing result intent or missing coordinates leaves the current location as it
                // is.
                return;
            }

            Coordinates resultCoordinates = GeoMapActivity.getResultCoordinates(data);
            if (resultCoordinates == null)
            {
                return;
            }

            // The picked point is stored as a manual location rather than a sensor fix.
            Location location = GeoAnswerProvider.createManualLocation(resultCoordinates);

            GeoAnswerProvider provider = (GeoAnswerProvider)wrapper.getAnswerProvider();
            // The activity is passed along with the location when the provider's value is
            // replaced.
            provider.setLocation(location, getActivity());
        }
    }
}
