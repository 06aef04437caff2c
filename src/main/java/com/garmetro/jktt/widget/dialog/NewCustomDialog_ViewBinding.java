/*
 * Binds NewCustomDialog's annotated fields to the views with matching ids under a source view, and
 * clears them again on unbind. A lookup fails at once when a required id is missing or has the
 * wrong type, and the quoted field name goes into that error.
 */
package com.garmetro.jktt.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmetro.jktt.R;

public class NewCustomDialog_ViewBinding implements Unbinder {
	private NewCustomDialog target;

	@UiThread
	public NewCustomDialog_ViewBinding(NewCustomDialog target) {
		// Uses the dialog window's decor view as the source, so the content must already be set,
		// as NewCustomDialog does in onCreate before binding.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public NewCustomDialog_ViewBinding(NewCustomDialog target, View source) {
		this.target = target;

		target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
		target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
		target.tvLeftButton = Utils.findRequiredViewAsType(source, R.id.tv_left_button, "field 'tvLeftButton'", TextView.class);
		target.tvRightButton = Utils.findRequiredViewAsType(source, R.id.tv_right_button, "field 'tvRightButton'", TextView.class);
		target.bottomButtonView = Utils.findRequiredView(source, R.id.btn_bottom, "field 'bottomButtonView'");
		target.mTitleContentView = Utils.findRequiredView(source, R.id.ll_title_content, "field 'mTitleContentView'");
	}

	@CallSuper
	@Override
	public void unbind() {
		NewCustomDialog target = this.target;
		// Unbinding twice throws, because the target is cleared after the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.ivCover = null;
		target.tvTitle = null;
		target.tvContent = null;
		target.tvLeftButton = null;
		target.tvRightButton = null;
		target.bottomButtonView = null;
		target.mTitleContentView = null;

		this.target = null;
	}
}
