/*
 * A full-screen activity whose only job is to host an AnswerListFragment in the container layout.
 */
package com.brimemex.pockethelper.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brimemex.base.ui.BaseActivity;
import com.brimemex.pockethelper.R;

public class AnswerListActivity extends BaseActivity
{
    public static Intent getLaunchIntent(Context context)
    {
        return new Intent(context, AnswerListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // replace swaps out any fragment already in the container, including one restored after
        // re-creation; commitAllowingStateLoss lets the commit run even after state was saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_content, new AnswerListFragment())
                .commitAllowingStateLoss();
    }
}
