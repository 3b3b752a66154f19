package com.cytario.prontoforms.ui;

import com.cytario.prontoforms.R;

/** Creates different types of swiping options */
public final class SwipingOptionFactory {

  /** Private constructor, class is not intended to be instantiated */
  private SwipingOptionFactory() {}

  /** Indicates the operation to view details */
  public static final int OPTION_ID_DETAILS = 0;

  /** Indicates the operation to revert changes */
  public static final int OPTION_ID_REVERT = 1;

  /** Indicates the operation to decline */
  public static final int OPTION_ID_DECLINE = 2;

  /** Indicates the operation to delete */
  public static final int OPTION_ID_DELETE = 3;

  /**
   * Returns null for an unknown id, which makes binding that option fail.
   */
  public static SwipeToOptionAdapter.OptionData createOption(int optionId) {
    switch (optionId) {
      case OPTION_ID_DETAILS:
        return new SwipeToOptionAdapter.OptionData(R.drawable.baseline_info_24, R.color.primary,
            R.string.details, OPTION_ID_DETAILS);
      case OPTION_ID_REVERT:
        // Option colors are color resources, resolved at bind time.
        return new SwipeToOptionAdapter.OptionData(R.drawable.ic_restore_white_24dp,
            R.color.option_dark_gray_background,
            R.string.Revert,
            OPTION_ID_REVERT);
      case OPTION_ID_DECLINE:
        return new SwipeToOptionAdapter.OptionData(R.drawable.ic_clear_white_24dp,
            R.color.option_red_background,
            R.string.Decline,
            OPTION_ID_DECLINE);
      case OPTION_ID_DELETE:
        // Decline and delete share an icon and background and differ only in label and id.
        return new SwipeToOptionAdapter.OptionData(R.drawable.ic_clear_white_24dp,
            R.color.option_red_background,
            R.string.DeleteText,
            OPTION_ID_DELETE);
      default:
        return null;
    }
  }
}
