/*
 * Holds 53 public static final int arrays that a static initializer fills once, when the class is
 * first initialized; after that every reader shares the same array objects. The class is final and
 * its only constructor is private, so it only groups these fields and is never instantiated. The
 * arrays are not compile-time constants, so they are never copied into calling code, and the first
 * read of any field triggers that one-time initialization. In every array the values run in
 * strictly ascending order, and many values recur across several arrays.
 */
package com.sf.sdk;

public final class R$styleable {

    /**
     * These are blank finals, so the static block below must assign each one exactly once; a field
     * added here without a matching assignment there will not compile.
     */
    public static final int[] attrIdsBorder;
    public static final int[] attrIdsFooter;
    public static final int[] attrIdsHeader;
    public static final int[] attrIdsIcon;
    public static final int[] attrIdsLabel;
    public static final int[] attrIdsLayoutOne;
    public static final int[] attrIdsLayoutThree;
    public static final int[] attrIdsLayoutTwo;
    public static final int[] attrIdsMainAlso;

    public static final int[] attrIdsDialog;

    /**
     * The declaration order here differs from the assignment order below. This causes no problem,
     * because no array is built from another.
     */
    public static final int[] attrIdsLayoutGravity;
    public static final int[] attrIdsMinWidth;
    public static final int[] attrIdsEmpty;
    public static final int[] attrIdsMainSubset;
    public static final int[] attrIdsAppPair;
    public static final int[] attrIdsWithLayout;
    public static final int[] attrIdsDrawableTransition;
    public static final int[] attrIdsImageSrc;
    public static final int[] attrIdsThumb;
    public static final int[] attrIdsTextDrawables;
    public static final int[] attrIdsTextAppearance;
    public static final int[] attrIdsSingleAppAttr;
    public static final int[] attrIdsAppPairAlt;
    public static final int[] attrIdsMinSize;
    public static final int[] attrIdsColorAlpha;
    public static final int[] attrIdsButton;
    public static final int[] attrIdsAppPairExtra;
    public static final int[] attrIdsLayoutGravityExtended;
    public static final int[] attrIdsAppOctet;
    public static final int[] attrIdsConsecutiveSeven;
    public static final int[] attrIdsFrameworkAndApp;
    public static final int[] attrIdsNameIdTag;
    public static final int[] attrIdsNameTag;
    public static final int[] attrIdsGradient;
    public static final int[] attrIdsColorStop;
    public static final int[] attrIdsLinearLayout;
    public static final int[] attrIdsLinearLayoutParams;
    public static final int[] attrIdsDropDownOffsets;
    public static final int[] attrIdsAppTriple;
    public static final int[] attrIdsMenuGroup;
    public static final int[] attrIdsMenuItem;
    public static final int[] attrIdsMenuView;
    public static final int[] attrIdsFocusableInput;
    public static final int[] attrIdsAppTripleAlt;
    public static final int[] attrIdsSpinner;
    public static final int[] attrIdsFadeDrawable;
    public static final int[] attrIdsDrawable;
    public static final int[] attrIdsSwitch;
    public static final int[] attrIdsTextStyle;
    public static final int[] attrIdsGravityMinHeight;
    public static final int[] attrIdsThemedView;
    public static final int[] attrIdsBackground;
    public static final int[] attrIdsViewStub;

    /**
     * The private constructor keeps the class from being instantiated, so all access goes through
     * the static fields.
     */
    private R$styleable() {}

    static {
        // Every array keeps its values in strictly ascending order, as in the start of this one:
        // 2130968667 < 2130968668 < 2130968669. Inserting or reordering a value changes the index
        // of every later entry, which affects any code that reads these arrays by position.
        attrIdsMainAlso = new int[]{2130968667, 2130968668, 2130968669, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968744, 2130968749, 2130968750, 2130968769, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968802, 2130968805, 2130968833, 2130968847, 2130968859, 2130968862, 2130968863, 2130968897, 2130968900, 2130968928, 2130968937};
        // The same six values in the same order as attrIdsFadeDrawable, but held in a separate
        // array object, so editing one leaves the other unchanged.
        attrIdsBorder = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

        // This is the largest array. Its two values below 2130968576 come first because of the
        // ascending order, and the rest mostly step by one with gaps; for example, 2130968588 is
        // followed by 2130968590.
        attrIdsDialog = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968609, 2130968652, 2130968653, 2130968654, 2130968655, 2130968661, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968684, 2130968685, 2130968695, 2130968696, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968713, 2130968741, 2130968746, 2130968747, 2130968748, 2130968751, 2130968753, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968793, 2130968801, 2130968818, 2130968819, 2130968820, 2130968821, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968855, 2130968856, 2130968857, 2130968858, 2130968860, 2130968867, 2130968868, 2130968869, 2130968870, 2130968876, 2130968877, 2130968878, 2130968879, 2130968888, 2130968889, 2130968904, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968938, 2130968939, 2130968940, 2130968941, 2130968947, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958};
        attrIdsHeader = new int[]{16843126, 16843465, 2130968850};
        attrIdsFooter = new int[]{2130968893};
        attrIdsIcon = new int[]{2130968851, 2130968854};
        // attrIdsLayoutOne, Two and Three divide the values 2130968714 to 2130968727 among
        // themselves with no overlap: six values here, six in the next array and two in the third,
        // which together cover all fourteen.
        attrIdsLayoutOne = new int[]{2130968714, 2130968716, 2130968717, 2130968723, 2130968724, 2130968726};
        attrIdsLayoutTwo = new int[]{2130968715, 2130968719, 2130968720, 2130968721, 2130968722, 2130968727};
        attrIdsLayoutThree = new int[]{2130968718, 2130968725};
        // The value 16842960 also appears in attrIdsNameIdTag, attrIdsMenuGroup, attrIdsMenuItem
        // and attrIdsViewStub, at index 0, 1 or 2 depending on the array, so a shared value does
        // not share a position.
        attrIdsLabel = new int[]{16842960, 16843161};

        // This single value is also the first entry of attrIdsLayoutGravityExtended and of
        // attrIdsLinearLayoutParams.
        attrIdsLayoutGravity = new int[]{16842931};
        // Its one value is also the first entry of attrIdsMinSize.
        attrIdsMinWidth = new int[]{16843071};
        // A zero-length array, not null: its length reads as 0, and any index throws
        // ArrayIndexOutOfBoundsException.
        attrIdsEmpty = new int[0];
        // Five of its six values also appear in attrIdsMainAlso; 2130968699 does not.
        attrIdsMainSubset = new int[]{2130968667, 2130968668, 2130968699, 2130968791, 2130968900, 2130968937};
        attrIdsAppPair = new int[]{2130968770, 2130968803};
        attrIdsWithLayout = new int[]{16842994, 2130968681, 2130968682, 2130968822, 2130968823, 2130968844, 2130968884, 2130968885};
        attrIdsDrawableTransition = new int[]{16843161, 16843849, 16843850, 16843851};
        attrIdsImageSrc = new int[]{16843033, 2130968891, 2130968926, 2130968927};
        attrIdsThumb = new int[]{16843074, 2130968923, 2130968924, 2130968925};
        attrIdsTextDrawables = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // Shares 2130968778, 2130968787, 2130968906 and 2130968917 with the end of
        // attrIdsTextStyle. These values sit at different indices in the two arrays because the
        // values before them differ.
        attrIdsTextAppearance = new int[]{16842804, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968754, 2130968755, 2130968756, 2130968757, 2130968759, 2130968760, 2130968761, 2130968762, 2130968776, 2130968778, 2130968787, 2130968808, 2130968817, 2130968906, 2130968917};
        attrIdsSingleAppAttr = new int[]{2130968656};
        attrIdsAppPairAlt = new int[]{2130968866, 2130968880};
        attrIdsMinSize = new int[]{16843071, 16843072, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740};
        attrIdsColorAlpha = new int[]{16843173, 16843551, 16844359, 2130968657, 2130968807};
        attrIdsButton = new int[]{16843015, 2130968679, 2130968686, 2130968687};
        attrIdsAppPairExtra = new int[]{2130968806, 2130968894};
        attrIdsLayoutGravityExtended = new int[]{16842931, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816};
        attrIdsAppOctet = new int[]{2130968659, 2130968660, 2130968672, 2130968702, 2130968758, 2130968789, 2130968887, 2130968919};
        // Seven consecutive values, 2130968779 through 2130968785, with no gaps.
        attrIdsConsecutiveSeven = new int[]{2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785};
        // The value 2130968787 here also appears in attrIdsTextAppearance and attrIdsTextStyle.
        attrIdsFrameworkAndApp = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968777, 2130968786, 2130968787, 2130968788, 2130968946};
        attrIdsNameIdTag = new int[]{16842755, 16842960, 16842961};
        attrIdsNameTag = new int[]{16842755, 16842961};
        attrIdsGradient = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        attrIdsColorStop = new int[]{16843173, 16844052};
        attrIdsLinearLayout = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968750, 2130968752, 2130968842, 2130968882};
        attrIdsLinearLayoutParams = new int[]{16842931, 16842996, 16842997, 16843137};
        attrIdsDropDownOffsets = new int[]{16843436, 16843437};
        attrIdsAppTriple = new int[]{2130968697, 2130968799, 2130968800};
        attrIdsMenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        // Because of the ascending order, the thirteen smaller values come before the ten larger
        // ones, which gives 23 entries in all.
        attrIdsMenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968608, 2130968658, 2130968729, 2130968796, 2130968797, 2130968849, 2130968881, 2130968942};
        attrIdsMenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130968861, 2130968895};
        attrIdsFocusableInput = new int[]{16842970, 16843039, 16843296, 16843364, 2130968698, 2130968728, 2130968745, 2130968790, 2130968798, 2130968809, 2130968864, 2130968865, 2130968874, 2130968875, 2130968896, 2130968901, 2130968948};
        attrIdsAppTripleAlt = new int[]{2130968683, 2130968712, 2130968873};
        attrIdsSpinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130968859};
        attrIdsFadeDrawable = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // Its one value, 16843161, is also the first entry of attrIdsDrawableTransition and the
        // last entry of attrIdsLabel.
        attrIdsDrawable = new int[]{16843161};
        attrIdsSwitch = new int[]{16843044, 16843045, 16843074, 2130968883, 2130968890, 2130968902, 2130968903, 2130968905, 2130968920, 2130968921, 2130968922, 2130968943, 2130968944, 2130968945};
        attrIdsTextStyle = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968778, 2130968787, 2130968906, 2130968917};
        // Thirty values, including the run 2130968730 to 2130968735, which also appears as a
        // contiguous block in attrIdsMainAlso.
        attrIdsGravityMinHeight = new int[]{16842927, 16843072, 2130968680, 2130968700, 2130968701, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968833, 2130968834, 2130968835, 2130968843, 2130968845, 2130968846, 2130968859, 2130968897, 2130968898, 2130968899, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936};
        attrIdsThemedView = new int[]{16842752, 16842970, 2130968852, 2130968853, 2130968918};
        attrIdsBackground = new int[]{16842964, 2130968670, 2130968671};
        // This is the last assignment in the block; once it runs, all 53 fields hold non-null
        // arrays.
        attrIdsViewStub = new int[]{16842960, 16842994, 16842995};
    }
}
