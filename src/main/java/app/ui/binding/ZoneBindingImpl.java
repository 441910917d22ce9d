/*
 * Concrete binding for the zone layout. A static table gives each identified view a slot in a
 * 198-entry array, and mapBindings fills that array from the inflated tree, with the root in slot
 * 0. The constructor passes the mapped views to ZoneBinding in that class's parameter order and
 * keeps the root LinearLayout for itself. Construction ends with markDirty, which requests a
 * rebind. The layout declares no variables and observes no fields, so executeBindings only resets
 * the dirty flag, which is read and written only inside blocks synchronized on the instance.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import jp.co.dalratix.emi.dtx402touch.R;

public class ZoneBindingImpl extends ZoneBinding {
  /**
   * The layout includes no other layouts, so mapBindings gets no include table.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is left for the root, so the
   * numbering starts at 1, and the highest slot number decides the array size passed to
   * mapBindings.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 1 and 2 come before the genre panels, which then follow in blocks of 19 consecutive
    // slots.
    sViewsWithIds.put(R.id.zone_except_toolbar, 1);
    sViewsWithIds.put(R.id.carousel_zone, 2);
    // Each panel uses 19 slots in a fixed order: container, image button, title, star row, three
    // stars, score row, score value, eight lessons, medal and mask. Panel n starts at slot 3 + 19
    // × (n − 1), so this first panel covers slots 3 to 21.
    sViewsWithIds.put(R.id.challenge1, 3);
    sViewsWithIds.put(R.id.challenge1Image, 4);
    sViewsWithIds.put(R.id.genreTitlePop1, 5);
    // The star row is at offset 3 in its panel and its three stars are at offsets 4 to 6, which
    // are slots 6 to 9 for this panel.
    sViewsWithIds.put(R.id.levelStarpop1, 6);
    sViewsWithIds.put(R.id.levelstar1pop1, 7);
    sViewsWithIds.put(R.id.levelstar2pop1, 8);
    sViewsWithIds.put(R.id.levelstar3pop1, 9);
    // The score row and its value text are at offsets 7 and 8.
    sViewsWithIds.put(R.id.scorepop1, 10);
    sViewsWithIds.put(R.id.scorevalPop1, 11);
    // Lesson k of panel n is at slot 3 + 19 × (n − 1) + 8 + k. For example, lesson5 of this panel
    // is 3 + 0 + 8 + 5 = 16.
    sViewsWithIds.put(R.id.lesson1pop1, 12);
    sViewsWithIds.put(R.id.lesson2pop1, 13);
    sViewsWithIds.put(R.id.lesson3pop1, 14);
    sViewsWithIds.put(R.id.lesson4pop1, 15);
    sViewsWithIds.put(R.id.lesson5pop1, 16);
    sViewsWithIds.put(R.id.lesson6pop1, 17);
    sViewsWithIds.put(R.id.lesson7pop1, 18);
    sViewsWithIds.put(R.id.lesson8pop1, 19);
    // The medal at offset 17 and the mask button at offset 18 close the panel, and the next panel
    // begins at the next slot.
    sViewsWithIds.put(R.id.medalpop1, 20);
    sViewsWithIds.put(R.id.imageMaskPop1, 21);
    // Second panel: 3 + 19 × 1 = 22, ending at 40.
    sViewsWithIds.put(R.id.challenge2, 22);
    sViewsWithIds.put(R.id.challenge2Image, 23);
    sViewsWithIds.put(R.id.genreTitlePop2, 24);
    sViewsWithIds.put(R.id.levelStarpop2, 25);
    sViewsWithIds.put(R.id.levelstar1pop2, 26);
    sViewsWithIds.put(R.id.levelstar2pop2, 27);
    sViewsWithIds.put(R.id.levelstar3pop2, 28);
    sViewsWithIds.put(R.id.scorepop2, 29);
    sViewsWithIds.put(R.id.scorevalPop2, 30);
    sViewsWithIds.put(R.id.lesson1pop2, 31);
    sViewsWithIds.put(R.id.lesson2pop2, 32);
    sViewsWithIds.put(R.id.lesson3pop2, 33);
    sViewsWithIds.put(R.id.lesson4pop2, 34);
    sViewsWithIds.put(R.id.lesson5pop2, 35);
    sViewsWithIds.put(R.id.lesson6pop2, 36);
    sViewsWithIds.put(R.id.lesson7pop2, 37);
    sViewsWithIds.put(R.id.lesson8pop2, 38);
    sViewsWithIds.put(R.id.medalpop2, 39);
    sViewsWithIds.put(R.id.imageMaskPop2, 40);
    // Third panel, slots 41 to 59. Its first star id is levelstar1rock, while its other two stars
    // end in rock1. The constructor passes slot 45 to the levelstar1rock parameter, so the slot
    // number is what links them.
    sViewsWithIds.put(R.id.challenge3, 41);
    sViewsWithIds.put(R.id.challenge3Image, 42);
    sViewsWithIds.put(R.id.genreTitleRock1, 43);
    sViewsWithIds.put(R.id.levelStarrock1, 44);
    sViewsWithIds.put(R.id.levelstar1rock, 45);
    sViewsWithIds.put(R.id.levelstar2rock1, 46);
    sViewsWithIds.put(R.id.levelstar3rock1, 47);
    sViewsWithIds.put(R.id.scorerock1, 48);
    sViewsWithIds.put(R.id.scorevalRock1, 49);
    sViewsWithIds.put(R.id.lesson1rock1, 50);
    sViewsWithIds.put(R.id.lesson2rock1, 51);
    sViewsWithIds.put(R.id.lesson3rock1, 52);
    sViewsWithIds.put(R.id.lesson4rock1, 53);
    sViewsWithIds.put(R.id.lesson5rock1, 54);
    sViewsWithIds.put(R.id.lesson6rock1, 55);
    sViewsWithIds.put(R.id.lesson7rock1, 56);
    sViewsWithIds.put(R.id.lesson8rock1, 57);
    sViewsWithIds.put(R.id.medalRock1, 58);
    sViewsWithIds.put(R.id.imageMaskRock, 59);
    // Fourth panel, slots 60 to 78.
    sViewsWithIds.put(R.id.challenge4, 60);
    sViewsWithIds.put(R.id.challenge4Image, 61);
    sViewsWithIds.put(R.id.genreTitleRock2, 62);
    sViewsWithIds.put(R.id.levelStarrock2, 63);
    sViewsWithIds.put(R.id.levelstar1rock2, 64);
    sViewsWithIds.put(R.id.levelstar2rock2, 65);
    sViewsWithIds.put(R.id.levelstar3rock2, 66);
    sViewsWithIds.put(R.id.scorerock2, 67);
    sViewsWithIds.put(R.id.scorevalRock2, 68);
    sViewsWithIds.put(R.id.lesson1rock2, 69);
    sViewsWithIds.put(R.id.lesson2rock2, 70);
    sViewsWithIds.put(R.id.lesson3rock2, 71);
    sViewsWithIds.put(R.id.lesson4rock2, 72);
    sViewsWithIds.put(R.id.lesson5rock2, 73);
    sViewsWithIds.put(R.id.lesson6rock2, 74);
    sViewsWithIds.put(R.id.lesson7rock2, 75);
    sViewsWithIds.put(R.id.lesson8rock2, 76);
    sViewsWithIds.put(R.id.medalRock2, 77);
    sViewsWithIds.put(R.id.imageMaskRock2, 78);
    // Fifth panel, slots 79 to 97. Its lesson1 image is 79 + 9 = 88, the slot the constructor
    // passes for lesson1metal.
    sViewsWithIds.put(R.id.challenge5, 79);
    sViewsWithIds.put(R.id.challenge5Image, 80);
    sViewsWithIds.put(R.id.genreTitleMetal, 81);
    sViewsWithIds.put(R.id.levelStarmetal, 82);
    sViewsWithIds.put(R.id.levelstar1metal, 83);
    sViewsWithIds.put(R.id.levelstar2metal, 84);
    sViewsWithIds.put(R.id.levelstar3metal, 85);
    sViewsWithIds.put(R.id.scoremetal, 86);
    sViewsWithIds.put(R.id.scorevalMetal, 87);
    sViewsWithIds.put(R.id.lesson1metal, 88);
    sViewsWithIds.put(R.id.lesson2metal, 89);
    sViewsWithIds.put(R.id.lesson3metal, 90);
    sViewsWithIds.put(R.id.lesson4metal, 91);
    sViewsWithIds.put(R.id.lesson5metal, 92);
    sViewsWithIds.put(R.id.lesson6metal, 93);
    sViewsWithIds.put(R.id.lesson7metal, 94);
    sViewsWithIds.put(R.id.lesson8metal, 95);
    sViewsWithIds.put(R.id.medalmetal, 96);
    sViewsWithIds.put(R.id.imageMaskMetal, 97);
    // Sixth panel, slots 98 to 116.
    sViewsWithIds.put(R.id.challenge6, 98);
    sViewsWithIds.put(R.id.challenge6Image, 99);
    sViewsWithIds.put(R.id.genreTitleFunk, 100);
    sViewsWithIds.put(R.id.levelStarfunk, 101);
    sViewsWithIds.put(R.id.levelstar1funk, 102);
    sViewsWithIds.put(R.id.levelstar2funk, 103);
    sViewsWithIds.put(R.id.levelstar3funk, 104);
    sViewsWithIds.put(R.id.scorefunk, 105);
    sViewsWithIds.put(R.id.scorevalFunk, 106);
    sViewsWithIds.put(R.id.lesson1funk, 107);
    sViewsWithIds.put(R.id.lesson2funk, 108);
    sViewsWithIds.put(R.id.lesson3funk, 109);
    sViewsWithIds.put(R.id.lesson4funk, 110);
    sViewsWithIds.put(R.id.lesson5funk, 111);
    sViewsWithIds.put(R.id.lesson6funk, 112);
    sViewsWithIds.put(R.id.lesson7funk, 113);
    sViewsWithIds.put(R.id.lesson8funk, 114);
    sViewsWithIds.put(R.id.medalfunk, 115);
    sViewsWithIds.put(R.id.imageMaskFunk, 116);
    // Seventh panel, slots 117 to 135. Its title id is genreTitleHIPHOP, while the ZoneBinding
    // parameter is genreTitleHiphop, so the link between them is slot 119, not the name.
    sViewsWithIds.put(R.id.challenge7, 117);
    sViewsWithIds.put(R.id.challenge7Image, 118);
    sViewsWithIds.put(R.id.genreTitleHIPHOP, 119);
    sViewsWithIds.put(R.id.levelStarhiphop, 120);
    sViewsWithIds.put(R.id.levelstar1hiphop, 121);
    sViewsWithIds.put(R.id.levelstar2hiphop, 122);
    sViewsWithIds.put(R.id.levelstar3hiphop, 123);
    sViewsWithIds.put(R.id.scorehiphop, 124);
    sViewsWithIds.put(R.id.scorevalHiphop, 125);
    sViewsWithIds.put(R.id.lesson1hiphop, 126);
    sViewsWithIds.put(R.id.lesson2hiphop, 127);
    sViewsWithIds.put(R.id.lesson3hiphop, 128);
    sViewsWithIds.put(R.id.lesson4hiphop, 129);
    sViewsWithIds.put(R.id.lesson5hiphop, 130);
    sViewsWithIds.put(R.id.lesson6hiphop, 131);
    sViewsWithIds.put(R.id.lesson7hiphop, 132);
    sViewsWithIds.put(R.id.lesson8hiphop, 133);
    sViewsWithIds.put(R.id.medalhiphop, 134);
    sViewsWithIds.put(R.id.imageMaskHiphop, 135);
    // Eighth panel, slots 136 to 154.
    sViewsWithIds.put(R.id.challenge8, 136);
    sViewsWithIds.put(R.id.challenge8Image, 137);
    sViewsWithIds.put(R.id.genreTitleEdm, 138);
    sViewsWithIds.put(R.id.levelStaredm, 139);
    sViewsWithIds.put(R.id.levelstar1edm, 140);
    sViewsWithIds.put(R.id.levelstar2edm, 141);
    sViewsWithIds.put(R.id.levelstar3edm, 142);
    sViewsWithIds.put(R.id.scoreedm, 143);
    sViewsWithIds.put(R.id.scorevalEdm, 144);
    sViewsWithIds.put(R.id.lesson1edm, 145);
    sViewsWithIds.put(R.id.lesson2edm, 146);
    sViewsWithIds.put(R.id.lesson3edm, 147);
    sViewsWithIds.put(R.id.lesson4edm, 148);
    sViewsWithIds.put(R.id.lesson5edm, 149);
    sViewsWithIds.put(R.id.lesson6edm, 150);
    sViewsWithIds.put(R.id.lesson7edm, 151);
    sViewsWithIds.put(R.id.lesson8edm, 152);
    sViewsWithIds.put(R.id.medaledm, 153);
    sViewsWithIds.put(R.id.imageMaskEdm, 154);
    // Ninth panel, slots 155 to 173.
    sViewsWithIds.put(R.id.challenge9, 155);
    sViewsWithIds.put(R.id.challenge9Image, 156);
    sViewsWithIds.put(R.id.genreTitleJazz, 157);
    sViewsWithIds.put(R.id.levelStarjazz, 158);
    sViewsWithIds.put(R.id.levelstar1jazz, 159);
    sViewsWithIds.put(R.id.levelstar2jazz, 160);
    sViewsWithIds.put(R.id.levelstar3jazz, 161);
    sViewsWithIds.put(R.id.scorejazz, 162);
    sViewsWithIds.put(R.id.scorevalJazz, 163);
    sViewsWithIds.put(R.id.lesson1jazz, 164);
    sViewsWithIds.put(R.id.lesson2jazz, 165);
    sViewsWithIds.put(R.id.lesson3jazz, 166);
    sViewsWithIds.put(R.id.lesson4jazz, 167);
    sViewsWithIds.put(R.id.lesson5jazz, 168);
    sViewsWithIds.put(R.id.lesson6jazz, 169);
    sViewsWithIds.put(R.id.lesson7jazz, 170);
    sViewsWithIds.put(R.id.lesson8jazz, 171);
    sViewsWithIds.put(R.id.medaljazz, 172);
    sViewsWithIds.put(R.id.imageMaskJazz, 173);
    // Tenth panel: 3 + 19 × 9 = 174, ending at 192. Its title id genreTitleRatin sits in the same
    // block as the latin ids and reaches the genreTitleRatin parameter through slot 176.
    sViewsWithIds.put(R.id.challenge10, 174);
    sViewsWithIds.put(R.id.challenge10Image, 175);
    sViewsWithIds.put(R.id.genreTitleRatin, 176);
    sViewsWithIds.put(R.id.levelStarlatin, 177);
    sViewsWithIds.put(R.id.levelstar1latin, 178);
    sViewsWithIds.put(R.id.levelstar2latin, 179);
    sViewsWithIds.put(R.id.levelstar3latin, 180);
    sViewsWithIds.put(R.id.scorelatin, 181);
    sViewsWithIds.put(R.id.scorevalLatin, 182);
    sViewsWithIds.put(R.id.lesson1latin, 183);
    sViewsWithIds.put(R.id.lesson2latin, 184);
    sViewsWithIds.put(R.id.lesson3latin, 185);
    sViewsWithIds.put(R.id.lesson4latin, 186);
    sViewsWithIds.put(R.id.lesson5latin, 187);
    sViewsWithIds.put(R.id.lesson6latin, 188);
    sViewsWithIds.put(R.id.lesson7latin, 189);
    sViewsWithIds.put(R.id.lesson8latin, 190);
    sViewsWithIds.put(R.id.medallatin, 191);
    sViewsWithIds.put(R.id.imageMaskLatin, 192);
    // The remaining views use slots 193 to 197. With the root in slot 0, the highest slot is 197,
    // which is why the constructor asks mapBindings for 198 entries.
    sViewsWithIds.put(R.id.footer_layout, 193);
    sViewsWithIds.put(R.id.debugBtn, 194);
    sViewsWithIds.put(R.id.totalScore, 195);
    sViewsWithIds.put(R.id.totalScoreVal, 196);
    // A new view would need slot 198 and a count of 199 in the mapBindings call, because the array
    // is sized by that count and a higher slot would fall outside it.
    sViewsWithIds.put(R.id.certifaceImage, 197);
  }

  // views
  private final LinearLayout rootLayout;

  /**
   * Starts with every bit set. The markDirty call at the end of the constructor replaces this with
   * 2.
   */
  private long mDirtyFlags = -1L;
  public ZoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // mapBindings walks the inflated tree and returns an array of 198 entries indexed by the slots
    // above, with the root at 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 198, sIncludes, sViewsWithIds));
  }
  /**
   * Each argument is the slot whose id matches a ZoneBinding parameter, cast to that parameter's
   * type, and the arguments follow ZoneBinding's parameter order, not slot order. For example, the
   * ten lesson1 views come in edm, funk, hiphop, jazz, latin, metal, pop1, pop2, rock1, rock2
   * order, which is slots 145, 107, 126, 164, 183, 88, 12, 31, 50, 69. Each later lesson number
   * adds 1 to every one of those slots. zoneExceptToolbar, the last parameter, gets slot 1.
   */
  private ZoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A field count of 0 means that nothing in this layout is observed.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.ImageButton) bindings[197]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[174]
        , (android.widget.ImageButton) bindings[175]
        , (android.widget.ImageButton) bindings[4]
        , (android.widget.LinearLayout) bindings[22]
        , (android.widget.ImageButton) bindings[23]
        , (android.widget.LinearLayout) bindings[41]
        , (android.widget.ImageButton) bindings[42]
        , (android.widget.LinearLayout) bindings[60]
        , (android.widget.ImageButton) bindings[61]
        , (android.widget.LinearLayout) bindings[79]
        , (android.widget.ImageButton) bindings[80]
        , (android.widget.LinearLayout) bindings[98]
        , (android.widget.ImageButton) bindings[99]
        , (android.widget.LinearLayout) bindings[117]
        , (android.widget.ImageButton) bindings[118]
        , (android.widget.LinearLayout) bindings[136]
        , (android.widget.ImageButton) bindings[137]
        , (android.widget.LinearLayout) bindings[155]
        , (android.widget.ImageButton) bindings[156]
        , (android.widget.Button) bindings[194]
        , (android.widget.LinearLayout) bindings[193]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[138]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[100]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[119]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[157]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[81]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[176]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[43]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[62]
        , (android.widget.ImageButton) bindings[154]
        , (android.widget.ImageButton) bindings[116]
        , (android.widget.ImageButton) bindings[135]
        , (android.widget.ImageButton) bindings[173]
        , (android.widget.ImageButton) bindings[192]
        , (android.widget.ImageButton) bindings[97]
        , (android.widget.ImageButton) bindings[21]
        , (android.widget.ImageButton) bindings[40]
        , (android.widget.ImageButton) bindings[59]
        , (android.widget.ImageButton) bindings[78]
        , (android.widget.ImageView) bindings[145]
        , (android.widget.ImageView) bindings[107]
        , (android.widget.ImageView) bindings[126]
        , (android.widget.ImageView) bindings[164]
        , (android.widget.ImageView) bindings[183]
        , (android.widget.ImageView) bindings[88]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[31]
        , (android.widget.ImageView) bindings[50]
        , (android.widget.ImageView) bindings[69]
        , (android.widget.ImageView) bindings[146]
        , (android.widget.ImageView) bindings[108]
        , (android.widget.ImageView) bindings[127]
        , (android.widget.ImageView) bindings[165]
        , (android.widget.ImageView) bindings[184]
        , (android.widget.ImageView) bindings[89]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.ImageView) bindings[32]
        , (android.widget.ImageView) bindings[51]
        , (android.widget.ImageView) bindings[70]
        , (android.widget.ImageView) bindings[147]
        , (android.widget.ImageView) bindings[109]
        , (android.widget.ImageView) bindings[128]
        , (android.widget.ImageView) bindings[166]
        , (android.widget.ImageView) bindings[185]
        , (android.widget.ImageView) bindings[90]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.ImageView) bindings[33]
        , (android.widget.ImageView) bindings[52]
        , (android.widget.ImageView) bindings[71]
        , (android.widget.ImageView) bindings[148]
        , (android.widget.ImageView) bindings[110]
        , (android.widget.ImageView) bindings[129]
        , (android.widget.ImageView) bindings[167]
        , (android.widget.ImageView) bindings[186]
        , (android.widget.ImageView) bindings[91]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.ImageView) bindings[34]
        , (android.widget.ImageView) bindings[53]
        , (android.widget.ImageView) bindings[72]
        , (android.widget.ImageView) bindings[149]
        , (android.widget.ImageView) bindings[111]
        , (android.widget.ImageView) bindings[130]
        , (android.widget.ImageView) bindings[168]
        , (android.widget.ImageView) bindings[187]
        , (android.widget.ImageView) bindings[92]
        , (android.widget.ImageView) bindings[16]
        , (android.widget.ImageView) bindings[35]
        , (android.widget.ImageView) bindings[54]
        , (android.widget.ImageView) bindings[73]
        , (android.widget.ImageView) bindings[150]
        , (android.widget.ImageView) bindings[112]
        , (android.widget.ImageView) bindings[131]
        , (android.widget.ImageView) bindings[169]
        , (android.widget.ImageView) bindings[188]
        , (android.widget.ImageView) bindings[93]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.ImageView) bindings[36]
        , (android.widget.ImageView) bindings[55]
        , (android.widget.ImageView) bindings[74]
        , (android.widget.ImageView) bindings[151]
        , (android.widget.ImageView) bindings[113]
        , (android.widget.ImageView) bindings[132]
        , (android.widget.ImageView) bindings[170]
        , (android.widget.ImageView) bindings[189]
        , (android.widget.ImageView) bindings[94]
        , (android.widget.ImageView) bindings[18]
        , (android.widget.ImageView) bindings[37]
        , (android.widget.ImageView) bindings[56]
        , (android.widget.ImageView) bindings[75]
        , (android.widget.ImageView) bindings[152]
        , (android.widget.ImageView) bindings[114]
        , (android.widget.ImageView) bindings[133]
        , (android.widget.ImageView) bindings[171]
        , (android.widget.ImageView) bindings[190]
        , (android.widget.ImageView) bindings[95]
        , (android.widget.ImageView) bindings[19]
        , (android.widget.ImageView) bindings[38]
        , (android.widget.ImageView) bindings[57]
        , (android.widget.ImageView) bindings[76]
        , (android.widget.LinearLayout) bindings[139]
        , (android.widget.LinearLayout) bindings[101]
        , (android.widget.LinearLayout) bindings[120]
        , (android.widget.LinearLayout) bindings[158]
        , (android.widget.LinearLayout) bindings[177]
        , (android.widget.LinearLayout) bindings[82]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[25]
        , (android.widget.LinearLayout) bindings[44]
        , (android.widget.LinearLayout) bindings[63]
        , (android.widget.ImageView) bindings[140]
        , (android.widget.ImageView) bindings[102]
        , (android.widget.ImageView) bindings[121]
        , (android.widget.ImageView) bindings[159]
        , (android.widget.ImageView) bindings[178]
        , (android.widget.ImageView) bindings[83]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[26]
        , (android.widget.ImageView) bindings[45]
        , (android.widget.ImageView) bindings[64]
        , (android.widget.ImageView) bindings[141]
        , (android.widget.ImageView) bindings[103]
        , (android.widget.ImageView) bindings[122]
        , (android.widget.ImageView) bindings[160]
        , (android.widget.ImageView) bindings[179]
        , (android.widget.ImageView) bindings[84]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[27]
        , (android.widget.ImageView) bindings[46]
        , (android.widget.ImageView) bindings[65]
        , (android.widget.ImageView) bindings[142]
        , (android.widget.ImageView) bindings[104]
        , (android.widget.ImageView) bindings[123]
        , (android.widget.ImageView) bindings[161]
        , (android.widget.ImageView) bindings[180]
        , (android.widget.ImageView) bindings[85]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[28]
        , (android.widget.ImageView) bindings[47]
        , (android.widget.ImageView) bindings[66]
        , (android.widget.ImageView) bindings[58]
        , (android.widget.ImageView) bindings[77]
        , (android.widget.ImageView) bindings[153]
        , (android.widget.ImageView) bindings[115]
        , (android.widget.ImageView) bindings[134]
        , (android.widget.ImageView) bindings[172]
        , (android.widget.ImageView) bindings[191]
        , (android.widget.ImageView) bindings[96]
        , (android.widget.ImageView) bindings[20]
        , (android.widget.ImageView) bindings[39]
        , (android.widget.LinearLayout) bindings[143]
        , (android.widget.LinearLayout) bindings[105]
        , (android.widget.LinearLayout) bindings[124]
        , (android.widget.LinearLayout) bindings[162]
        , (android.widget.LinearLayout) bindings[181]
        , (android.widget.LinearLayout) bindings[86]
        , (android.widget.LinearLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[29]
        , (android.widget.LinearLayout) bindings[48]
        , (android.widget.LinearLayout) bindings[67]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[144]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[106]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[125]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[163]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[182]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[87]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[49]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[68]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[195]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[196]
        , (android.widget.LinearLayout) bindings[1]
        );
    // Slot 0 is the root view. ZoneBinding has no field for it, so this class keeps its own
    // reference.
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Clears the root's plain tag after mapping, and then setRootTag records this binding on the
    // root view so it can be looked up from that view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Requests the first binding pass even though that pass has nothing to set, so
    // hasPendingBindings reports true until it runs.
    markDirty();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // No expressions are evaluated. The pass only resets the flag, after which
        // hasPendingBindings returns false until the next markDirty.
        mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any non-zero value counts as pending, which includes the initial -1 and the 2 written by
        // markDirty.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public void markDirty() {
    synchronized(this) {
        // The flag is set before requestRebind, so the pass that the request schedules finds the
        // binding dirty, and the lock keeps this write ordered with the reset in executeBindings.
        mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    // The layout has no variables, so invalidating everything means the same as marking the
    // binding dirty.
    markDirty();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variable id is accepted, and returning false tells the caller that the id is not part of
    // this layout.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so no field change ever leads to a rebind.
    return false;
  }
}
