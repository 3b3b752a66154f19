/*
 * Holds metadata for one item identified by an id string, together with a type string, state,
 * visibility, flags, timestamp, size, dependencies and tags. The isX helpers match the type and
 * state strings case-insensitively against the class constants, so one class can describe a form
 * definition, data record, source, resource or another kind. Fields declared up to mSize are read
 * and written inside synchronized (this) blocks, while the later m-prefixed fields have plain
 * accessors. Equality needs a non-null id plus a matching top-level flag, while the hash uses only
 * the id.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.items.DispatchMetadata;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public final class FormDefinitionMetadata implements Serializable
{
    /**
     * Declared explicitly so the serialization version does not shift when the class is recompiled
     * or edited in layout-compatible ways.
     */
    private static final long serialVersionUID = -2216845554733010416L;

    /**
     * Type names compared case-insensitively by the isX helpers below, so a stored type of
     * "datarecord" still makes isDataRecord() return true.
     */
    public static final String FORMDEFINITION_TYPE = "FormDefinition";
    public static final String DATARECORD_TYPE = "DataRecord";
    public static final String SOURCE_TYPE = "Source";
    public static final String RESOURCE_TYPE = "Resource";
    public static final String DATA_RECORD_ATTACHMENT_TYPE = "DataRecordAttachment";
    public static final String BRANDING = "Branding";
    public static final String BRANDINGLOGO = "BrandingLogo";
    public static final String SUPPORTINFO_TYPE = "SupportInfo";
    public static final String CONFIGURATION_TYPE = "Configuration";

    /**
     * State values; only DRAFT_STATE is tested in this class, through isDraftState().
     */
    public static final String ACTIVE_STATE = "Active";
    public static final String ARCHIVED_STATE = "Archived";
    public static final String DRAFT_STATE = "Draft";

    /**
     * Visibility values whose constant names differ from the strings they hold: VISIBILITY_INBOX
     * holds "Dispatch" and VISIBILITY_FORM_LIST holds "UserInitiated". Nothing in this class
     * checks them, so setVisibility accepts any string.
     */
    public static final String VISIBILITY_BOTH = "Both";
    public static final String VISIBILITY_FORM_LIST = "UserInitiated";
    public static final String VISIBILITY_INBOX = "Dispatch";

    private String id;
    private String name;

    private String description;

    /**
     * Free-form type string; a null type makes every isX type helper return false, because
     * equalsIgnoreCase(null) is false.
     */
    private String type;

    private String state;

    private String visibility;

    private boolean deletable;

    private boolean removed;
    
    private boolean topLevel;

    private long timestamp;

    private String contentType;

    /**
     * Stored and returned as the same array reference, so element changes made through either
     * accessor are seen by this object.
     */
    private String[] dependencies;

    /**
     * Starts as the shared immutable empty list, so getTags() gives a non-null list until setTags
     * replaces it; adding to that default list throws UnsupportedOperationException.
     */
    private List<String> tags = Collections.emptyList();

    private long mSize; // file size

    private DispatchMetadata mDispatchMetadata;

    private boolean mEditRequested;

    private String mDataRecordStatus;

    private boolean mPendingUpdateAvailable;

    private boolean mDisableDataRecordStorage;

    private String mSubmittedProtocolVersion;

    /**
     * Sets only the id; the other strings and the dependency array start null, flags false,
     * numbers zero and tags empty.
     */
    public FormDefinitionMetadata(String id)
    {
        this.id = id;
    }

    /**
     * Changing the id changes hashCode(), so an instance stored in a hash-based set or used as a
     * map key should not have its id changed while it is there.
     */
    public void setId(String id)
    {
        synchronized (this)
        {
            this.id = id;
        }
    }

    public String getId()
    {
        synchronized (this)
        {
            return id;
        }
    }

    public void setName(String name)
    {
        synchronized (this)
        {
            this.name = name;
        }
    }

    public String getName()
    {
        synchronized (this)
        {
            return this.name;
        }
    }

    public void setDescription(String description)
    {
        synchronized (this)
        {
            this.description = description;
        }
    }

    public String getDescription()
    {
        synchronized (this)
        {
            return this.description;
        }
    }

    public void setType(String type)
    {
        synchronized (this)
        {
            this.type = type;
        }
    }

    public String getType()
    {
        synchronized (this)
        {
            return this.type;
        }
    }

    public void setState(String state)
    {
        synchronized (this)
        {
            this.state = state;
        }
    }

    public String getState()
    {
        synchronized (this)
        {
            return this.state;
        }
    }

    public void setVisibility(String visibility)
    {
        synchronized (this)
        {
            this.visibility = visibility;
        }
    }

    public String getVisibility()
    {
        synchronized (this)
        {
            return this.visibility;
        }
    }

    public void setDeletable(boolean value)
    {
        synchronized (this)
        {
            this.deletable = value;
        }
    }

    public boolean isDeletable()
    {
        synchronized (this)
        {
            return this.deletable;
        }
    }

    public void setRemoved(boolean removed)
    {
        synchronized (this)
        {
            this.removed = removed;
        }
    }

    public boolean isRemoved()
    {
        synchronized (this)
        {
            return this.removed;
        }
    }
    
    public void setTopLevel(boolean topLevel)
    {
        synchronized (this)
        {
            this.topLevel = topLevel;
        }
    }

    public boolean isTopLevel()
    {
        synchronized (this)
        {
            return this.topLevel;
        }
    }

    public void setTimestamp(long timestamp)
    {
        synchronized (this)
        {
            this.timestamp = timestamp;
        }
    }

    public long getTimestamp()
    {
        synchronized (this)
        {
            return this.timestamp;
        }
    }

    public void setContentType(String contentType)
    {
        synchronized (this)
        {
            this.contentType = contentType;
        }
    }

    public String getContentType()
    {
        synchronized (this)
        {
            return this.contentType;
        }
    }

    public void setDependencies(String[] dependencies)
    {
        synchronized (this)
        {
            this.dependencies = dependencies;
        }
    }

    public String[] getDependencies()
    {
        synchronized (this)
        {
            return this.dependencies;
        }
    }

    public void setTags(List<String> tags)
    {
        synchronized (this)
        {
            this.tags = tags;
        }
    }

    public List<String> getTags()
    {
        synchronized (this)
        {
            return this.tags;
        }
    }

    public void setSize(long size)
    {
        synchronized (this)
        {
            this.mSize = size;
        }
    }

    public long getSize()
    {
        synchronized (this)
        {
            return this.mSize;
        }
    }

    /**
     * Case-insensitive match of getType() against FORMDEFINITION_TYPE; the other isX helpers below
     * follow the same pattern, each with its own constant.
     */
    public boolean isFormDefinition()
    {
        return FORMDEFINITION_TYPE.equalsIgnoreCase(getType());
    }

    public boolean isDataRecord()
    {
        return DATARECORD_TYPE.equalsIgnoreCase(getType());
    }

    public boolean isSource()
    {
        return SOURCE_TYPE.equalsIgnoreCase(getType());
    }

    public boolean isResource()
    {
        return RESOURCE_TYPE.equalsIgnoreCase(getType());
    }

    public boolean isDataRecordAttachment()
    {
        return DATA_RECORD_ATTACHMENT_TYPE.equalsIgnoreCase(getType());
    }

    public boolean isBranding()
    {
        return BRANDING.equalsIgnoreCase(getType());
    }

    public boolean isBrandingLogo()
    {
        return BRANDINGLOGO.equalsIgnoreCase(getType());
    }

    public boolean isSupportInfo()
    {
        return SUPPORTINFO_TYPE.equalsIgnoreCase(getType());
    }

    public boolean isConfiguration()
    {
        return CONFIGURATION_TYPE.equalsIgnoreCase(getType());
    }

    /**
     * Compares the state, not the type; a null state returns false.
     */
    public boolean isDraftState()
    {
        return DRAFT_STATE.equalsIgnoreCase(getState());
    }

    public DispatchMetadata getDispatchMetadata()
    {
        return mDispatchMetadata;
    }

    public void setDispatchMetadata(DispatchMetadata dispatchMetadata)
    {
        mDispatchMetadata = dispatchMetadata;
    }

    public boolean isEditRequested()
    {
        return mEditRequested;
    }

    public void setEditRequested(boolean editRequested)
    {
        mEditRequested = editRequested;
    }

    public String getDataRecordStatus()
    {
        return mDataRecordStatus;
    }

    public void setDataRecordStatus(String dataRecordStatus)
    {
        mDataRecordStatus = dataRecordStatus;
    }

    public boolean isPendingUpdateAvailable()
    {
        return mPendingUpdateAvailable;
    }

    public void setPendingUpdateAvailable(boolean pendingUpdateAvailable)
    {
        mPendingUpdateAvailable = pendingUpdateAvailable;
    }

    public void setDisableDataRecordStorage(boolean val)
    {
        mDisableDataRecordStorage = val;
    }

    public boolean getDisableDataRecordStorage()
    {
        return mDisableDataRecordStorage;
    }

    public String getSubmittedProtocolVersion()
    {
        return mSubmittedProtocolVersion;
    }

    public void setSubmittedProtocolVersion(String protocolVersion)
    {
        mSubmittedProtocolVersion = protocolVersion;
    }

    @Override
    public boolean equals(Object aThat)
    {

        // An instance is always equal to itself, even with a null id, because this identity check
        // runs before the id test.
        if (this == aThat)
        {
            return true;
        }

        final boolean equal;

        if ((aThat instanceof FormDefinitionMetadata))
        {
            FormDefinitionMetadata that = (FormDefinitionMetadata) aThat;

            // A null id makes this instance unequal to every other object, including another
            // instance whose id is also null.
            if (this.getId() == null)
            {
                equal = false;
            }
            else
            {
                // The same id with different topLevel values is unequal, e.g. two instances with
                // id "A", one top-level and one not; they still share a hash code because
                // hashCode() ignores topLevel.
                equal = this.getId().equals(that.getId()) && this.topLevel == that.topLevel;
            }
        }
        else
        {
            equal = false;
        }

        return equal;
    }

    @Override
    public int hashCode()
    {
        String id = getId();
        // Uses only the id, which keeps equal objects hashing alike because equality requires
        // equal ids; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString()
    {
        // Returns the name, so the string form is null until setName is called.
        return getName();
    }
}
