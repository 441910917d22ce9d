/*
 * Typed handle for the zone layout. Its constructor accepts every identified view of that layout:
 * ten genre panels, each with a container, an image button, a title, a star row with three stars,
 * a score row with its value text, eight lesson images, a medal and a mask button, plus the
 * carousel area, the footer, a debug button, the total score texts and one more image button. Only
 * the binding component, the root and the field count reach the base class, so none of those views
 * stays reachable through this type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ZoneBinding extends ViewDataBinding {
  /**
   * The parameters are sorted in ASCII order of their names, not in layout order. For example,
   * medalRock1 and medalRock2 come before medaledm because 'R' sorts before 'e', and every
   * levelStar row comes before every levelstar image because 'S' sorts before 's'. ZoneBindingImpl
   * passes its arguments by position with a cast for each one. Renaming, adding or removing a
   * parameter here therefore needs the same change at the matching cast there. Otherwise a
   * ClassCastException is thrown, or, when the types agree, two views are silently swapped.
   */
  protected ZoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout carouselZone, ImageButton certifaceImage, LinearLayout challenge1,
      LinearLayout challenge10, ImageButton challenge10Image, ImageButton challenge1Image,
      LinearLayout challenge2, ImageButton challenge2Image, LinearLayout challenge3,
      ImageButton challenge3Image, LinearLayout challenge4, ImageButton challenge4Image,
      LinearLayout challenge5, ImageButton challenge5Image, LinearLayout challenge6,
      ImageButton challenge6Image, LinearLayout challenge7, ImageButton challenge7Image,
      LinearLayout challenge8, ImageButton challenge8Image, LinearLayout challenge9,
      ImageButton challenge9Image, Button debugBtn, LinearLayout footerLayout,
      AppCompatTextView genreTitleEdm, AppCompatTextView genreTitleFunk,
      AppCompatTextView genreTitleHiphop, AppCompatTextView genreTitleJazz,
      AppCompatTextView genreTitleMetal, AppCompatTextView genreTitlePop1,
      AppCompatTextView genreTitlePop2, AppCompatTextView genreTitleRatin,
      AppCompatTextView genreTitleRock1, AppCompatTextView genreTitleRock2,
      ImageButton imageMaskEdm, ImageButton imageMaskFunk, ImageButton imageMaskHiphop,
      ImageButton imageMaskJazz, ImageButton imageMaskLatin, ImageButton imageMaskMetal,
      ImageButton imageMaskPop1, ImageButton imageMaskPop2, ImageButton imageMaskRock,
      ImageButton imageMaskRock2, ImageView lesson1edm, ImageView lesson1funk,
      ImageView lesson1hiphop, ImageView lesson1jazz, ImageView lesson1latin, ImageView lesson1metal,
      ImageView lesson1pop1, ImageView lesson1pop2, ImageView lesson1rock1, ImageView lesson1rock2,
      ImageView lesson2edm, ImageView lesson2funk, ImageView lesson2hiphop, ImageView lesson2jazz,
      ImageView lesson2latin, ImageView lesson2metal, ImageView lesson2pop1, ImageView lesson2pop2,
      ImageView lesson2rock1, ImageView lesson2rock2, ImageView lesson3edm, ImageView lesson3funk,
      ImageView lesson3hiphop, ImageView lesson3jazz, ImageView lesson3latin, ImageView lesson3metal,
      ImageView lesson3pop1, ImageView lesson3pop2, ImageView lesson3rock1, ImageView lesson3rock2,
      ImageView lesson4edm, ImageView lesson4funk, ImageView lesson4hiphop, ImageView lesson4jazz,
      ImageView lesson4latin, ImageView lesson4metal, ImageView lesson4pop1, ImageView lesson4pop2,
      ImageView lesson4rock1, ImageView lesson4rock2, ImageView lesson5edm, ImageView lesson5funk,
      ImageView lesson5hiphop, ImageView lesson5jazz, ImageView lesson5latin, ImageView lesson5metal,
      ImageView lesson5pop1, ImageView lesson5pop2, ImageView lesson5rock1, ImageView lesson5rock2,
      ImageView lesson6edm, ImageView lesson6funk, ImageView lesson6hiphop, ImageView lesson6jazz,
      ImageView lesson6latin, ImageView lesson6metal, ImageView lesson6pop1, ImageView lesson6pop2,
      ImageView lesson6rock1, ImageView lesson6rock2, ImageView lesson7edm, ImageView lesson7funk,
      ImageView lesson7hiphop, ImageView lesson7jazz, ImageView lesson7latin, ImageView lesson7metal,
      ImageView lesson7pop1, ImageView lesson7pop2, ImageView lesson7rock1, ImageView lesson7rock2,
      ImageView lesson8edm, ImageView lesson8funk, ImageView lesson8hiphop, ImageView lesson8jazz,
      ImageView lesson8latin, ImageView lesson8metal, ImageView lesson8pop1, ImageView lesson8pop2,
      ImageView lesson8rock1, ImageView lesson8rock2, LinearLayout levelStaredm,
      LinearLayout levelStarfunk, LinearLayout levelStarhiphop, LinearLayout levelStarjazz,
      LinearLayout levelStarlatin, LinearLayout levelStarmetal, LinearLayout levelStarpop1,
      LinearLayout levelStarpop2, LinearLayout levelStarrock1, LinearLayout levelStarrock2,
      ImageView levelstar1edm, ImageView levelstar1funk, ImageView levelstar1hiphop,
      ImageView levelstar1jazz, ImageView levelstar1latin, ImageView levelstar1metal,
      ImageView levelstar1pop1, ImageView levelstar1pop2, ImageView levelstar1rock,
      ImageView levelstar1rock2, ImageView levelstar2edm, ImageView levelstar2funk,
      ImageView levelstar2hiphop, ImageView levelstar2jazz, ImageView levelstar2latin,
      ImageView levelstar2metal, ImageView levelstar2pop1, ImageView levelstar2pop2,
      ImageView levelstar2rock1, ImageView levelstar2rock2, ImageView levelstar3edm,
      ImageView levelstar3funk, ImageView levelstar3hiphop, ImageView levelstar3jazz,
      ImageView levelstar3latin, ImageView levelstar3metal, ImageView levelstar3pop1,
      ImageView levelstar3pop2, ImageView levelstar3rock1, ImageView levelstar3rock2,
      ImageView medalRock1, ImageView medalRock2, ImageView medaledm, ImageView medalfunk,
      ImageView medalhiphop, ImageView medaljazz, ImageView medallatin, ImageView medalmetal,
      ImageView medalpop1, ImageView medalpop2, LinearLayout scoreedm, LinearLayout scorefunk,
      LinearLayout scorehiphop, LinearLayout scorejazz, LinearLayout scorelatin,
      LinearLayout scoremetal, LinearLayout scorepop1, LinearLayout scorepop2, LinearLayout scorerock1,
      LinearLayout scorerock2, AppCompatTextView scorevalEdm, AppCompatTextView scorevalFunk,
      AppCompatTextView scorevalHiphop, AppCompatTextView scorevalJazz,
      AppCompatTextView scorevalLatin, AppCompatTextView scorevalMetal,
      AppCompatTextView scorevalPop1, AppCompatTextView scorevalPop2,
      AppCompatTextView scorevalRock1, AppCompatTextView scorevalRock2,
      AppCompatTextView totalScore, AppCompatTextView totalScoreVal,
      LinearLayout zoneExceptToolbar) {
    // ZoneBindingImpl passes 0 as the field count, so the base class tracks no observable fields
    // for this layout.
    super(_bindingComponent, _root, _localFieldCount);
  }
}
