/*
 * Bare activity; its creation only runs the base Activity setup, with no layout or views.
 */
package com.brimemex.pockethelper.article.viewpagerindicator;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
