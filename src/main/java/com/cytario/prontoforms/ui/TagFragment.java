/*
 * Base fragment for lists filtered by tags as well as by a text filter. updateTags collects the
 * distinct lowercase tags found in a cursor and rebuilds the options menu, which shows those tags
 * as a submenu and highlights the ones already selected. filterByTags toggles tags in the
 * selection, keeps it sorted, and stores it in SharedPreferences when a subclass supplies a key.
 * On startup the selection is read from the arguments, then from saved state, then from
 * preferences, with each later source overriding the earlier ones. Subclasses react to selection
 * changes in onTagChanged and provide the loader callbacks.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.utils.CursorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fragment base for showing items by tag.
 */
public abstract class TagFragment extends FilterFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * A suffix for an SQL ordering clause that sorts case-insensitively in ascending order.
   */
  protected static final String SQL_SORT = " COLLATE NOCASE ASC";

  private static final String STATE_FILTER = "prontoforms.filter";
  private static final String STATE_TAGS = "prontoforms.tags";

  public static final String ARG_FILTER = "arg.filter";
  public static final String ARG_TAGS = "arg.tags";

  /**
   * The TreeSet keeps the tags unique and in sorted order, so the submenu lists them
   * alphabetically.
   */
  private Set<String> mAllTags = new TreeSet<>();
  /**
   * The selected tags, re-sorted case-insensitively after each filterByTags call and written to
   * the instance state.
   */
  protected ArrayList<String> mFilterTags = new ArrayList<>();
  protected OnClearTagListener mClearTagListener;

  private SharedPreferences mPreferences;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // listener is initialized only if the context implements it
    if (context instanceof OnClearTagListener) {
      mClearTagListener = (OnClearTagListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
    mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A saved-state bundle replaces the argument values whenever it exists, even if its entries
    // are null.
    String filter = null;
    List<String> tags = null;
    if (getArguments() != null) {
      filter = getArguments().getString(ARG_FILTER);
      tags = getArguments().getStringArrayList(ARG_TAGS);
    }

    if (savedInstanceState != null) {
      filter = savedInstanceState.getString(STATE_FILTER);
      tags = savedInstanceState.getStringArrayList(STATE_TAGS);
    }

    if (getTagPreferencesKey() != null) {
      try {
        // If the key holds a single string rather than a set, getStringSet throws
        // ClassCastException, and the fallback wraps that string in a one-element list.
        Set<String> stringSetTags = mPreferences.getStringSet(getTagPreferencesKey(), null);
        if (stringSetTags != null) {
          tags = new ArrayList<>(stringSetTags);
          // Sorting uses the same order that filterByTags maintains.
          Collections.sort(tags, String.CASE_INSENSITIVE_ORDER);
        }
      } catch (ClassCastException e) {
        tags = Collections.singletonList(mPreferences.getString(getTagPreferencesKey(), null));
      }
    }

    setFilter(filter);

    // With no tags from any source, the current selection is left untouched and onTagChanged is
    // not called.
    if (tags != null) {
      mFilterTags.clear();
      mFilterTags.addAll(tags);
      onTagChanged();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString(STATE_FILTER, getFilter());
    outState.putStringArrayList(STATE_TAGS, mFilterTags);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // No tag menu is added until updateTags finds at least one tag; updateTags then invalidates
    // the menu so that it is rebuilt.
    if (mAllTags.isEmpty()) return;

    inflater.inflate(R.menu.tags_item, menu);
    MenuItem item = menu.findItem(R.id.tags);
    MenuItemCompat.setActionProvider(item, new TagsMenuActionProvider(getActivity()));
    item.setVisible(true);

    for (String tag : mAllTags) {
      // Every tag entry shares item id 0 and order 0, so entries differ only by their title.
      item.getSubMenu().add(R.id.group_tags, 0, 0, tag);
    }
  }

  /**
   * Subclasses return a preferences key to persist the selection; null turns persistence off.
   */
  protected String getTagPreferencesKey() {
    return null;
  }

  /**
   * Update the menus actions with a sorted list of all possible tags.
   *
   * @param cursor result set to extract tags from.
   */
  protected void updateTags(Cursor cursor) {
    // update menu with tags that are found in the result set
    mAllTags.clear();
    // Moving to position -1 rewinds the cursor before the first row, so every row is read even if
    // the cursor was read before.
    for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
      // Lowercasing merges tags that differ only in case; for example, "Safety" and "safety"
      // become one entry.
      mAllTags.add(CursorUtils.getString(cursor, "_form_tag").toLowerCase());
    }

    // Forces onCreateOptionsMenu to run again with the new tag set.
    getActivity().invalidateOptionsMenu();
  }

  /**
   * The callback when a tag is filtered.
   *
   * @param tags  tags to toggle in the filter.
   * @param clear clear the current filter tags first.
   */
  public void filterByTags(List<String> tags, boolean clear) {
    // Calls made while the fragment has no view are ignored entirely.
    if (getView() != null) {
      List<String> before = new ArrayList<>(mFilterTags);

      if (clear) {
        mFilterTags.clear();
      }

      // Each given tag is toggled: removed if it is selected, added if not. For example, a
      // selection of [a, b] with input [b, c] becomes [a, c]; with clear set, the input simply
      // becomes the selection.
      for (String s : tags) {
        if (!mFilterTags.remove(s)) {
          mFilterTags.add(s);
        }
      }

      Collections.sort(mFilterTags, String.CASE_INSENSITIVE_ORDER);

      if (getTagPreferencesKey() != null) {
        // save pref
        Set<String> tagSet = mFilterTags.isEmpty() ? null : new HashSet<>(mFilterTags);
        mPreferences.edit().putStringSet(getTagPreferencesKey(), tagSet).apply();
      }

      // onTagChanged fires only if the sorted selection actually differs; for example, passing the
      // same tag twice in one call toggles it back and triggers nothing.
      if (!before.equals(mFilterTags)) {
        onTagChanged();
      }
    }
  }

  @Override
  public abstract Loader<Cursor> onCreateLoader(int id, Bundle args);

  @Override
  public abstract void onLoadFinished(Loader<Cursor> loader, Cursor data);

  @Override
  public abstract void onLoaderReset(Loader<Cursor> loader);

  protected abstract void onTagChanged();

  /**
   * MenuItemCompat provider for the tags menu.
   */
  private class TagsMenuActionProvider extends ActionProvider {

    public TagsMenuActionProvider(Context context) {
      super(context);
    }

    /**
     * Returning null means the item has no action view and relies on its submenu.
     */
    @Override
    public View onCreateActionView() {
      // menu item provider must have actionView or subMenu
      return null;
    }

    @Override
    public boolean hasSubMenu() {
      return !mAllTags.isEmpty();
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
      // mark the filtered items with a different color
      if (!mFilterTags.isEmpty()) {
        // Titles are matched exactly against the selection, and titles are the lowercase tags
        // produced by updateTags.
        for (int i = 0; i < subMenu.size(); i++) {
          MenuItem item = subMenu.getItem(i);

          if (mFilterTags.contains(item.getTitle().toString())) {
            SpannableString text = new SpannableString(item.getTitle());
            // The accent-color span covers the whole title.
            text.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.accent)), 0,
                text.length(), 0);
            item.setTitle(text);
          }
        }
      }
    }
  }

  /**
   * Callback for clearing the selected tag.
   */
  public interface OnClearTagListener {
    void onClearTag();
  }
}
