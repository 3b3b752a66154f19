// Stand-in for the scanner SDK UI's missing interface of the fragments that own a Navigator.
package io.gallero.sdk.ui.utils.navigator;

public interface Navigable {
    Navigator getNavigator();
}
