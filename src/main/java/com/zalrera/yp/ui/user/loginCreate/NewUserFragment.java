/*
 * Sign-up screen whose default text and icon come from the layout. Only the WP application type
 * overrides them, with its own description, white text and a different logo. Views are bound
 * before setup, because setupView writes to those fields.
 */
package com.zalrera.yp.ui.user.loginCreate;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;

public class NewUserFragment extends Fragment {
  private TextView tvAppDescription;
  private ImageView ivIcon;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_new_user, container, false);

    bindView(view);
    setupView(view);
    return view;
  }

  private void bindView(View view) {
    tvAppDescription = (TextView) view
        .findViewById(R.id.fragment_new_user_description);
    ivIcon = (ImageView) view.findViewById(R.id.new_user_icon);
  }

  private void setupView(View view) {
    // Only the WP check exists, so every other application type shows the layout's default
    // description, color and icon unchanged.
    if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
      tvAppDescription.setText(this.getString(R.string.new_user_wny_account_description));
      tvAppDescription.setTextColor(Color.WHITE);
      ivIcon.setImageResource(R.drawable.ic_wny_splash_logo);
    }
  }
}
