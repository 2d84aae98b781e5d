/*
 * SimpleUI variant whose update, bind and menu-bar toggle, show and hide overrides are all empty,
 * so each call leaves the activity unchanged.
 */
package com.dalvetec.painter.ui;

import android.app.Activity;

public class DesktopUI extends SimpleUI {

    @Override
    public void update(Activity activity) {
    }
    
    @Override
    public void toggleMenuBars(Activity activity) {
    }
    
    @Override
    public void showMenuBars(Activity activity, boolean animate) {
    }
    
    @Override
    public void hideMenuBars(Activity activity, boolean animate) {
    }
    
    @Override
    public void bind(Activity activity) {
    }
    
}
