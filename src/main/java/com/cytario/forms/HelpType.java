/*
 * Wraps a Help object and answers questions about its type string. Instances come only from
 * newInstance, because the constructor is private.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.formdefinitions.Help;

/**
 * Instead of extending we encapsulate the help class
 */
public final class HelpType
{
    public static final String PROPERTY_URL = "url";
    public static final String PROPERTY_HTML_TEXT = "htmlText";
    public static final String PROPERTY_VIDEO_KEY = "videoKey";
    public static final String PROPERTY_VIDEO_URL = "videoUrl";

    public static final String TYPE_FORM_RESOURCES = "FormResources";
    public static final String TYPE_HTML_TEXT = "HtmlText";
    public static final String TYPE_WEB_LINK = "WebLink";
    public static final String TYPE_YOUTUBE_VIDEO = "YouTubeVideo";

    private Help mHelpData;

    public static HelpType newInstance(Help helpData)
    {
        // Returns null for null input, so a newly created wrapper always holds Help data.
        return helpData == null ? null : new HelpType(helpData);
    }

    private HelpType(Help helpData)
    {
        mHelpData = helpData;
    }

    /**
     * Delegates to the wrapped Help, so it reflects any object later passed to setHelpData.
     */
    public final String getType()
    {
        return mHelpData.getType();
    }

    public Help getHelpData()
    {
        return mHelpData;
    }

    public void setHelpData(Help helpData)
    {
        mHelpData = helpData;
    }

    public final boolean isType(String type)
    {
        // Case-insensitive; a null argument returns false without calling getType().
        return type != null && getType().equalsIgnoreCase(type);
    }
}
