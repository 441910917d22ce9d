/*
 * Typed handle for the challenge list layout. Its constructor receives every identified view of
 * that layout but keeps only the RecyclerView as a field, so the other views can't be reached
 * through this type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ChallengeListBinding extends ViewDataBinding {
  public final RecyclerView challengeList;

  protected ChallengeListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton firstIcon, ImageButton sectionIcon, ImageButton secondIcon,
      RecyclerView challengeList, LinearLayout headerLayout, ImageView icon,
      AppCompatTextView title, LinearLayout toolbarLayout, ImageButton toolbarBtn,
      AppCompatTextView version, LinearLayout zoneScrollList) {
    // The field count goes to the base class, and the other view arguments are dropped here.
    super(_bindingComponent, _root, _localFieldCount);
    this.challengeList = challengeList;
  }
}
