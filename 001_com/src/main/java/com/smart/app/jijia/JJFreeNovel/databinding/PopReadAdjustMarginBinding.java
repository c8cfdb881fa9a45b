/*
 * Binds the views of the pop_read_adjust_margin layout to typed fields under a LinearLayout root.
 * The fields are eleven ATESeekBar bars, twenty-two AppCompatImageView buttons named in Add/Remove
 * pairs, eleven TextView labels and one background View. Callers either use inflate, which
 * inflates the layout and hands its root to bind, or call bind directly on a view they already
 * hold. bind looks up every id in a fixed order and either returns a fully populated instance or
 * throws naming the first id it could not find. The fields are final and set only by the private
 * constructor, so a binding never changes after creation.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.reader.widget.views.ATESeekBar;

/**
 * Instances come only from bind, because the constructor is private. getRoot exposes the root as a
 * LinearLayout rather than the plain View declared by ViewBinding.
 */
public final class PopReadAdjustMarginBinding implements ViewBinding {
  /**
   * The layout root. bind casts the view it was given to LinearLayout, so the root element of the
   * layout must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the eleven seek bars below is looked up by an hpb_mr_ id. bind returns only when every
   * one of them was found, so these fields are never null in a built binding.
   */
  @NonNull
  public final ATESeekBar dmMarginBar;

  @NonNull
  public final ATESeekBar fMarginBar;

  @NonNull
  public final ATESeekBar rmMarginBar;

  @NonNull
  public final ATESeekBar tbMarginBar;

  @NonNull
  public final ATESeekBar tlMarginBar;

  @NonNull
  public final ATESeekBar trMarginBar;

  @NonNull
  public final ATESeekBar ttMarginBar;

  @NonNull
  public final ATESeekBar zbMarginBar;

  @NonNull
  public final ATESeekBar zlMarginBar;

  @NonNull
  public final ATESeekBar zrMarginBar;

  @NonNull
  public final ATESeekBar ztMarginBar;

  /**
   * The add and remove buttons follow the same prefix order as the bars, with one iv_mr_..._add id
   * and one iv_mr_..._remove id for each prefix. This class sets no listeners, so any handler must
   * be attached by the caller.
   */
  @NonNull
  public final AppCompatImageView dmAddButton;

  @NonNull
  public final AppCompatImageView dmRemoveButton;

  @NonNull
  public final AppCompatImageView fAddButton;

  @NonNull
  public final AppCompatImageView fRemoveButton;

  @NonNull
  public final AppCompatImageView rmAddButton;

  @NonNull
  public final AppCompatImageView rmRemoveButton;

  @NonNull
  public final AppCompatImageView tbAddButton;

  @NonNull
  public final AppCompatImageView tbRemoveButton;

  @NonNull
  public final AppCompatImageView tlAddButton;

  @NonNull
  public final AppCompatImageView tlRemoveButton;

  @NonNull
  public final AppCompatImageView trAddButton;

  @NonNull
  public final AppCompatImageView trRemoveButton;

  @NonNull
  public final AppCompatImageView ttAddButton;

  @NonNull
  public final AppCompatImageView ttRemoveButton;

  @NonNull
  public final AppCompatImageView zbAddButton;

  @NonNull
  public final AppCompatImageView zbRemoveButton;

  @NonNull
  public final AppCompatImageView zlAddButton;

  @NonNull
  public final AppCompatImageView zlRemoveButton;

  @NonNull
  public final AppCompatImageView zrAddButton;

  @NonNull
  public final AppCompatImageView zrRemoveButton;

  @NonNull
  public final AppCompatImageView ztAddButton;

  @NonNull
  public final AppCompatImageView ztRemoveButton;

  /**
   * Labels use tv_hpb_mr_ ids that mirror the bar ids, so a bar and its label share a suffix, for
   * example hpb_mr_t_l and tv_hpb_mr_t_l.
   */
  @NonNull
  public final TextView dmLabel;

  @NonNull
  public final TextView fLabel;

  @NonNull
  public final TextView rmLabel;

  @NonNull
  public final TextView tbLabel;

  @NonNull
  public final TextView tlLabel;

  @NonNull
  public final TextView trLabel;

  @NonNull
  public final TextView ttLabel;

  @NonNull
  public final TextView zbLabel;

  @NonNull
  public final TextView zlLabel;

  @NonNull
  public final TextView zrLabel;

  @NonNull
  public final TextView ztLabel;

  /**
   * Looked up last, by vw_bg. Its declared type is only View, so any view class with that id fits.
   */
  @NonNull
  public final View backgroundView;

  /**
   * Takes every view already resolved by bind, in the same order as the fields. It checks nothing
   * itself and depends on bind having rejected every null lookup.
   */
  private PopReadAdjustMarginBinding(@NonNull LinearLayout rootView,
      @NonNull ATESeekBar dmMarginBar, @NonNull ATESeekBar fMarginBar,
      @NonNull ATESeekBar rmMarginBar, @NonNull ATESeekBar tbMarginBar,
      @NonNull ATESeekBar tlMarginBar, @NonNull ATESeekBar trMarginBar,
      @NonNull ATESeekBar ttMarginBar, @NonNull ATESeekBar zbMarginBar,
      @NonNull ATESeekBar zlMarginBar, @NonNull ATESeekBar zrMarginBar,
      @NonNull ATESeekBar ztMarginBar, @NonNull AppCompatImageView dmAddButton,
      @NonNull AppCompatImageView dmRemoveButton, @NonNull AppCompatImageView fAddButton,
      @NonNull AppCompatImageView fRemoveButton, @NonNull AppCompatImageView rmAddButton,
      @NonNull AppCompatImageView rmRemoveButton, @NonNull AppCompatImageView tbAddButton,
      @NonNull AppCompatImageView tbRemoveButton, @NonNull AppCompatImageView tlAddButton,
      @NonNull AppCompatImageView tlRemoveButton, @NonNull AppCompatImageView trAddButton,
      @NonNull AppCompatImageView trRemoveButton, @NonNull AppCompatImageView ttAddButton,
      @NonNull AppCompatImageView ttRemoveButton, @NonNull AppCompatImageView zbAddButton,
      @NonNull AppCompatImageView zbRemoveButton, @NonNull AppCompatImageView zlAddButton,
      @NonNull AppCompatImageView zlRemoveButton, @NonNull AppCompatImageView zrAddButton,
      @NonNull AppCompatImageView zrRemoveButton, @NonNull AppCompatImageView ztAddButton,
      @NonNull AppCompatImageView ztRemoveButton, @NonNull TextView dmLabel,
      @NonNull TextView fLabel, @NonNull TextView rmLabel, @NonNull TextView tbLabel,
      @NonNull TextView tlLabel, @NonNull TextView trLabel, @NonNull TextView ttLabel,
      @NonNull TextView zbLabel, @NonNull TextView zlLabel, @NonNull TextView zrLabel,
      @NonNull TextView ztLabel, @NonNull View backgroundView) {
    // Assignments follow the parameter order one to one. Adding a view means adding a field, a
    // parameter, an assignment here, a lookup in bind and an argument in the constructor call.
    this.rootView = rootView;
    this.dmMarginBar = dmMarginBar;
    this.fMarginBar = fMarginBar;
    this.rmMarginBar = rmMarginBar;
    this.tbMarginBar = tbMarginBar;
    this.tlMarginBar = tlMarginBar;
    this.trMarginBar = trMarginBar;
    this.ttMarginBar = ttMarginBar;
    this.zbMarginBar = zbMarginBar;
    this.zlMarginBar = zlMarginBar;
    this.zrMarginBar = zrMarginBar;
    this.ztMarginBar = ztMarginBar;
    this.dmAddButton = dmAddButton;
    this.dmRemoveButton = dmRemoveButton;
    this.fAddButton = fAddButton;
    this.fRemoveButton = fRemoveButton;
    this.rmAddButton = rmAddButton;
    this.rmRemoveButton = rmRemoveButton;
    this.tbAddButton = tbAddButton;
    this.tbRemoveButton = tbRemoveButton;
    this.tlAddButton = tlAddButton;
    this.tlRemoveButton = tlRemoveButton;
    this.trAddButton = trAddButton;
    this.trRemoveButton = trRemoveButton;
    this.ttAddButton = ttAddButton;
    this.ttRemoveButton = ttRemoveButton;
    this.zbAddButton = zbAddButton;
    this.zbRemoveButton = zbRemoveButton;
    this.zlAddButton = zlAddButton;
    this.zlRemoveButton = zlRemoveButton;
    this.zrAddButton = zrAddButton;
    this.zrRemoveButton = zrRemoveButton;
    this.ztAddButton = ztAddButton;
    this.ztRemoveButton = ztRemoveButton;
    this.dmLabel = dmLabel;
    this.fLabel = fLabel;
    this.rmLabel = rmLabel;
    this.tbLabel = tbLabel;
    this.tlLabel = tlLabel;
    this.trLabel = trLabel;
    this.ttLabel = ttLabel;
    this.zbLabel = zbLabel;
    this.zlLabel = zlLabel;
    this.zrLabel = zrLabel;
    this.ztLabel = ztLabel;
    this.backgroundView = backgroundView;
  }

  /**
   * Returns the root stored at construction. Through inflate this is the freshly inflated view;
   * through bind it is the view the caller passed in.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates pop_read_adjust_margin and binds it. When attachToParent is true, parent must be
   * non-null, because the root is added to it with addView.
   */
  @NonNull
  public static PopReadAdjustMarginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets a non-null parent supply the root's layout parameters, and makes
    // inflate return the inflated root itself. Passing true would make LayoutInflater return the
    // parent instead, which is not the view bind expects.
    View root = inflater.inflate(R.layout.pop_read_adjust_margin, parent, false);
    // Attaching by hand afterwards gives the same final tree as letting the inflater attach, while
    // bind still receives the inflated root.
    if (attachToParent) {
      parent.addView(root);
    }
    // If any child is missing, bind throws here, after the root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Resolves each required child of rootView by id and builds the binding, or throws
   * NullPointerException naming the first id that was not found. rootView itself must be a
   * LinearLayout. Otherwise the cast at the end fails with ClassCastException, and it does so only
   * after every lookup has succeeded.
   */
  @NonNull
  public static PopReadAdjustMarginBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call straight to the
    // error code below. Java keeps labels apart from variable names, so the later String missingId
    // does not clash with this label. The looked-up locals go out of scope at the block's end,
    // which is why only id is declared outside it.
    missingId: {
      id = R.id.hpb_mr_dm;
      // findChildViewById is generic, so its result is cast to ATESeekBar at this assignment. A
      // view with this id but of another class would throw ClassCastException here rather than
      // yield null.
      ATESeekBar dmMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (dmMarginBar == null) {
        // Breaking here leaves id equal to R.id.hpb_mr_dm, and that is the id the error message
        // reports.
        break missingId;
      }

      id = R.id.hpb_mr_f;
      ATESeekBar fMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (fMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_rm;
      ATESeekBar rmMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (rmMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_t_b;
      ATESeekBar tbMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (tbMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_t_l;
      ATESeekBar tlMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (tlMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_t_r;
      ATESeekBar trMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (trMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_t_t;
      ATESeekBar ttMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (ttMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_z_b;
      ATESeekBar zbMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (zbMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_z_l;
      ATESeekBar zlMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (zlMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_z_r;
      ATESeekBar zrMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (zrMarginBar == null) {
        break missingId;
      }

      id = R.id.hpb_mr_z_t;
      ATESeekBar ztMarginBar = ViewBindings.findChildViewById(rootView, id);
      if (ztMarginBar == null) {
        break missingId;
      }

      // Buttons are checked after all eleven bars. If a bar and a button are both absent, the
      // message names the bar.
      id = R.id.iv_mr_dm_add;
      AppCompatImageView dmAddButton = ViewBindings.findChildViewById(rootView, id);
      if (dmAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_dm_remove;
      AppCompatImageView dmRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (dmRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_f_add;
      AppCompatImageView fAddButton = ViewBindings.findChildViewById(rootView, id);
      if (fAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_f_remove;
      AppCompatImageView fRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (fRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_rm_add;
      AppCompatImageView rmAddButton = ViewBindings.findChildViewById(rootView, id);
      if (rmAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_rm_remove;
      AppCompatImageView rmRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (rmRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_b_add;
      AppCompatImageView tbAddButton = ViewBindings.findChildViewById(rootView, id);
      if (tbAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_b_remove;
      AppCompatImageView tbRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (tbRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_l_add;
      AppCompatImageView tlAddButton = ViewBindings.findChildViewById(rootView, id);
      if (tlAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_l_remove;
      AppCompatImageView tlRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (tlRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_r_add;
      AppCompatImageView trAddButton = ViewBindings.findChildViewById(rootView, id);
      if (trAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_r_remove;
      AppCompatImageView trRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (trRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_t_add;
      AppCompatImageView ttAddButton = ViewBindings.findChildViewById(rootView, id);
      if (ttAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_t_t_remove;
      AppCompatImageView ttRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (ttRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_b_add;
      AppCompatImageView zbAddButton = ViewBindings.findChildViewById(rootView, id);
      if (zbAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_b_remove;
      AppCompatImageView zbRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (zbRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_l_add;
      AppCompatImageView zlAddButton = ViewBindings.findChildViewById(rootView, id);
      if (zlAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_l_remove;
      AppCompatImageView zlRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (zlRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_r_add;
      AppCompatImageView zrAddButton = ViewBindings.findChildViewById(rootView, id);
      if (zrAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_r_remove;
      AppCompatImageView zrRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (zrRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_t_add;
      AppCompatImageView ztAddButton = ViewBindings.findChildViewById(rootView, id);
      if (ztAddButton == null) {
        break missingId;
      }

      id = R.id.iv_mr_z_t_remove;
      AppCompatImageView ztRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (ztRemoveButton == null) {
        break missingId;
      }

      // Labels come after all twenty-two buttons in the lookup order.
      id = R.id.tv_hpb_mr_dm;
      TextView dmLabel = ViewBindings.findChildViewById(rootView, id);
      if (dmLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_f;
      TextView fLabel = ViewBindings.findChildViewById(rootView, id);
      if (fLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_rm;
      TextView rmLabel = ViewBindings.findChildViewById(rootView, id);
      if (rmLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_t_b;
      TextView tbLabel = ViewBindings.findChildViewById(rootView, id);
      if (tbLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_t_l;
      TextView tlLabel = ViewBindings.findChildViewById(rootView, id);
      if (tlLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_t_r;
      TextView trLabel = ViewBindings.findChildViewById(rootView, id);
      if (trLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_t_t;
      TextView ttLabel = ViewBindings.findChildViewById(rootView, id);
      if (ttLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_z_b;
      TextView zbLabel = ViewBindings.findChildViewById(rootView, id);
      if (zbLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_z_l;
      TextView zlLabel = ViewBindings.findChildViewById(rootView, id);
      if (zlLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_z_r;
      TextView zrLabel = ViewBindings.findChildViewById(rootView, id);
      if (zrLabel == null) {
        break missingId;
      }

      id = R.id.tv_hpb_mr_z_t;
      TextView ztLabel = ViewBindings.findChildViewById(rootView, id);
      if (ztLabel == null) {
        break missingId;
      }

      // The background is the forty-fifth and last lookup, so reaching the return below means all
      // forty-five views were found.
      id = R.id.vw_bg;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // The only place a binding is built. The cast to LinearLayout happens here, after every
      // child lookup has passed.
      return new PopReadAdjustMarginBinding((LinearLayout) rootView, dmMarginBar, fMarginBar,
          rmMarginBar, tbMarginBar, tlMarginBar, trMarginBar, ttMarginBar, zbMarginBar, zlMarginBar,
          zrMarginBar, ztMarginBar, dmAddButton, dmRemoveButton, fAddButton, fRemoveButton,
          rmAddButton, rmRemoveButton, tbAddButton, tbRemoveButton, tlAddButton, tlRemoveButton,
          trAddButton, trRemoveButton, ttAddButton, ttRemoveButton, zbAddButton, zbRemoveButton,
          zlAddButton, zlRemoveButton, zrAddButton, zrRemoveButton, ztAddButton, ztRemoveButton,
          dmLabel, fLabel, rmLabel, tbLabel, tlLabel, trLabel, ttLabel, zbLabel, zlLabel, zrLabel,
          ztLabel, backgroundView);
    }
    // Reached only through a break, with id holding the lookup that failed. getResourceName turns
    // the integer id into its package-qualified resource name; for example, if the background is
    // absent, the name ends in id/vw_bg.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing id raises this same exception type, so only the message tells which view was
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
