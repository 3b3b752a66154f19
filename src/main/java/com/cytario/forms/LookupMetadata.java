/*
 * Presents a SelectData lookup configuration through accessors that supply defaults: the answer
 * column falls back to the display column, a missing location filter gives null columns and zero
 * pins, and null Boolean options read as false. A per-object map holds the current text for
 * question-type filters. Equality and hashing depend only on the data source id.
 */
package com.cytario.forms;

import android.text.TextUtils;

import com.cytario.prontoforms.api.models.formdefinitions.AdditionalAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.AdditionalRepeatRow;
import com.cytario.prontoforms.api.models.formdefinitions.Filter;
import com.cytario.prontoforms.api.models.formdefinitions.LocationFilter;
import com.cytario.prontoforms.api.models.formdefinitions.SelectData;
import com.cytario.prontoforms.api.models.formdefinitions.SortOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LookupMetadata implements Serializable
{
    public enum FilterMatchType
    {
        STARTS_WITH("StartsWith"),
        ENDS_WITH("EndsWith"),
        EQUALS("Equals"),
        CONTAINS("Contains");

        private String mValue;

        private FilterMatchType(String value)
        {
            mValue = value;
        }

        /**
         * Matching is exact and case-sensitive through Objects.equals: "Contains" gives CONTAINS,
         * while "contains" or null throws IllegalArgumentException rather than returning null.
         */
        public static FilterMatchType fromValue(String value)
        {
            for (FilterMatchType fmt : FilterMatchType.values())
            {
                if (Objects.equals(value, fmt.mValue))
                {
                    return fmt;
                }
            }
            throw new IllegalArgumentException("Wrong enum value:"+value);
        }
    }

    private final SelectData selectData;

    /**
     * Current text for question-type filters, keyed by the Filter object; lookups depend on
     * Filter's equals and hashCode, and the map takes no part in equals().
     */
    private Map<Filter, String> mFilterTextMap = new HashMap<Filter, String>();

    public LookupMetadata(SelectData selectData)
    {
        this.selectData = selectData;
    }

    public String getDataSourceId()
    {
        return selectData.getSourceId();
    }

    public String getFilterText(Filter filter)
    {
        // Question filters take their text from the map, giving null until updateFilterText has
        // stored one; other filters use their fixed filter string.
        if (isFilterTypeQuestion(filter))
        {
            return mFilterTextMap.get(filter);
        }
        else
        {
            return filter.getFilterString();
        }
    }

    public void updateFilterText(Filter filter, String filterText)
    {
        // Stores text for any filter, but getFilterText reads it back only for question-type
        // filters.
        mFilterTextMap.put(filter, filterText);
    }

    public String getDisplayColumnIndex()
    {
        return selectData.getDisplayHeaderId();
    }

    public String getAnswerColumnIndex()
    {
        // Example: a null value header with display header "2" gives "2"; a value header that is
        // set is returned as is.
        return selectData.getValueHeaderId() == null ? getDisplayColumnIndex() : selectData.getValueHeaderId();
    }

    public LocationFilter getLocationFilter()
    {
        return selectData.getLocationFilter();
    }

    public String getLatitudeColumnIndex()
    {
        // No location filter yields null here and in the longitude getter, and 0 from
        // getMaxPins().
        return selectData.getLocationFilter() == null ? null : selectData.getLocationFilter().getLatitudeHeaderId();
    }

    public String getLongitudeColumnIndex()
    {
        return selectData.getLocationFilter() == null ? null : selectData.getLocationFilter().getLongitudeHeaderId();
    }

    public int getMaxPins()
    {
        return selectData.getLocationFilter() == null ? 0 : selectData.getLocationFilter().getMaxPins();
    }

    public List<SortOrder> getSortOrders()
    {
        return selectData.getOrders();
    }

    public List<Filter> getFilters()
    {
        return selectData.getFilters();
    }

    public boolean isFilterTypeQuestion(Filter filter)
    {
        return "question".equalsIgnoreCase(filter.getType());
    }

    public String getFilterColumnIndex(Filter filter)
    {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the display
        // column.
        return !TextUtils.isEmpty(filter.getHeaderId()) ? filter.getHeaderId() : getDisplayColumnIndex();
    }

    public boolean isHideDuplicateRows()
    {
        // The option is a Boolean that may be null; null reads as false, as it does in
        // isSubmitFullRow().
        return selectData.getHideDuplicateRows() != null && selectData.getHideDuplicateRows();
    }

    public boolean isSubmitFullRow()
    {
        return selectData.getSubmitFullRow() != null && selectData.getSubmitFullRow();
    }

    public boolean pushesAnswers()
    {
        // True only for a non-null, non-empty list; pushesIntoRepeat() applies the same test to
        // the repeat rows.
        return selectData.getAdditionalAnswers() != null && !selectData.getAdditionalAnswers().isEmpty();
    }

    public boolean pushesIntoRepeat()
    {
        return selectData.getAdditionalRepeatRows() != null && !selectData.getAdditionalRepeatRows().isEmpty();
    }

    public List<AdditionalAnswer> getAdditionalAnswers()
    {
        return selectData.getAdditionalAnswers();
    }

    public List<AdditionalRepeatRow> getAdditionalRepeatRows()
    {
        return selectData.getAdditionalRepeatRows();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes only the data source id, matching equals(); a null id contributes 0, giving a
        // result of 31.
        result = prime * result + ((getDataSourceId() == null) ? 0 : getDataSourceId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        LookupMetadata other = (LookupMetadata) obj;
        // Two lookups over the same source are equal even when their filters, sort orders or
        // stored filter text differ, and two null ids are also equal.
        if (this.getDataSourceId() == null)
        {
            if (other.getDataSourceId() != null)
            {
                return false;
            }
        }
        else if (!this.getDataSourceId().equals(other.getDataSourceId()))
        {
            return false;
        }
        return true;
    }
}
