/*
 * Holds integer attribute-id tables, one per styled component or behavior, in the form
 * obtainStyledAttributes takes as its attrs argument. An id's position in a table is the index
 * used to read that attribute from the resulting TypedArray. Indices therefore belong to one table
 * only, and inserting an entry shifts every later index. Each table lists its ids in ascending
 * order.
 */
package com.google.android.material;

/**
 * Abstract and holding only static fields, so it serves as a namespace and is never instantiated.
 */
public abstract class R$styleable {
    /**
     * Its first five ids are the first five of SideSheetBehavior_Layout, so those attributes read
     * at indices 0 to 4 in both tables; from index 5 on the tables differ.
     */
    public static final int[] BottomSheetBehavior_Layout = new int[]{16843039, 16843040, 16843840, 2130968652, 2130968677,
            2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130968686, 2130969074,
            2130969255, 2130969256, 2130969257, 2130969390, 2130969392, 2130969393, 2130969397, 2130969460, 2130969468,
            2130969472};
    public static final int[] CardView = new int[]{16843071, 16843072, 2130968723, 2130968724, 2130968725, 2130968727,
            2130968728, 2130968729, 2130968871, 2130968872, 2130968874, 2130968875, 2130968877};
    /**
     * A single id, so index 0 is the only valid read.
     */
    public static final int[] Carousel = new int[]{2130968731};
    public static final int[] Chip = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968740,
            2130968741, 2130968745, 2130968746, 2130968749, 2130968750, 2130968751, 2130968753, 2130968754, 2130968755,
            2130968756, 2130968757, 2130968758, 2130968759, 2130968764, 2130968765, 2130968766, 2130968768, 2130968776,
            2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968978, 2130969085, 2130969099,
            2130969103, 2130969444, 2130969460, 2130969468, 2130969478, 2130969618, 2130969628};
    public static final int[] ChipGroup = new int[]{2130968739, 2130968760, 2130968761, 2130968762, 2130969458, 2130969490,
            2130969491};
    /**
     * Begins with the single id of FloatingActionButton_Behavior_Layout, so index 0 names the same
     * attribute in both tables; index 1 exists only here.
     */
    public static final int[] ExtendedFloatingActionButton_Behavior_Layout = new int[]{2130968675, 2130968676};
    public static final int[] FloatingActionButton_Behavior_Layout = new int[]{2130968675};
    public static final int[] FlowLayout = new int[]{2130969143, 2130969233};
    public static final int[] MaterialAlertDialog = new int[]{2130968645, 2130968646, 2130968647, 2130968648, 2130968652};
    public static final int[] MaterialAutoCompleteTextView = new int[]{16843296, 16843916, 2130968954, 2130969485, 2130969486,
            2130969487, 2130969488};
    public static final int[] MaterialButton = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968652,
            2130968653, 2130968888, 2130968962, 2130969098, 2130969100, 2130969101, 2130969102, 2130969104, 2130969105,
            2130969444, 2130969460, 2130969468, 2130969524, 2130969525, 2130969673};
    public static final int[] MaterialButtonToggleGroup = new int[]{16842766, 2130968738, 2130969458, 2130969491};
    public static final int[] MaterialCardView = new int[]{16843237, 2130968726, 2130968740, 2130968742, 2130968743, 2130968744,
            2130968745, 2130969444, 2130969460, 2130969468, 2130969515, 2130969524, 2130969525};
    public static final int[] MaterialCheckBox = new int[]{16843015, 2130968712, 2130968714, 2130968716, 2130968717, 2130968721,
            2130968732, 2130968747, 2130968979, 2130968986, 2130969711};
    public static final int[] MaterialDivider = new int[]{2130968931, 2130968933, 2130968934, 2130968936, 2130969161};
    /**
     * Both ids also occur in MaterialCheckBox, at indices 5 and 10 there versus 0 and 1 here, so
     * each table needs its own index.
     */
    public static final int[] MaterialRadioButton = new int[]{2130968721, 2130969711};
    /**
     * This pair recurs in many other tables, for example at indices 6 and 7 of
     * SideSheetBehavior_Layout versus 0 and 1 here. Reading either one needs the index from the
     * table the TypedArray was obtained with.
     */
    public static final int[] MaterialShape = new int[]{2130969460, 2130969468};
    public static final int[] MaterialSwitch = new int[]{2130969634, 2130969635, 2130969636, 2130969637, 2130969691, 2130969692,
            2130969693};
    /**
     * Shares its second and third ids with MaterialTextView at indices 1 and 2; only index 0
     * differs between the two tables.
     */
    public static final int[] MaterialTextAppearance = new int[]{16843958, 16844159, 2130969232};
    public static final int[] MaterialTextView = new int[]{16842804, 16844159, 2130969232};
    public static final int[] MaterialToolbar = new int[]{2130969251, 2130969253, 2130969371, 2130969533, 2130969659};
    public static final int[] ScrollingViewBehavior_Layout = new int[]{2130968682};
    public static final int[] ShapeAppearance = new int[]{2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968889,
            2130968890, 2130968891, 2130968892, 2130968893};
    public static final int[] SideSheetBehavior_Layout = new int[]{16843039, 16843040, 16843840, 2130968652, 2130968677,
            2130968882, 2130969460, 2130969468};
    public static final int[] Slider = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969076, 2130969077,
            2130969156, 2130969157, 2130969322, 2130969631, 2130969632, 2130969633, 2130969638, 2130969639, 2130969640,
            2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969652, 2130969653, 2130969654, 2130969687,
            2130969688, 2130969689, 2130969694, 2130969695, 2130969696};
    public static final int[] SnackbarLayout = new int[]{16843039, 2130968610, 2130968626, 2130968649, 2130968652, 2130968653,
            2130968962, 2130969306, 2130969460, 2130969468};
    public static final int[] TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969058, 2130969067, 2130969578, 2130969627};
    public static final int[] TextInputEditText = new int[]{2130969622};
    /**
     * The largest table here; the MaterialShape pair sits at indices 62 and 63, which shows how
     * far an id's index can drift between tables.
     */
    public static final int[] TextInputLayout = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703,
            2130968704, 2130968705, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968902,
            2130968903, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975,
            2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968987, 2130968988, 2130968991,
            2130969080, 2130969081, 2130969082, 2130969083, 2130969089, 2130969090, 2130969091, 2130969092, 2130969401,
            2130969402, 2130969403, 2130969404, 2130969405, 2130969414, 2130969415, 2130969416, 2130969422, 2130969423,
            2130969424, 2130969460, 2130969468, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510,
            2130969511, 2130969537, 2130969538, 2130969539};
    public static final int[] ThemeEnforcement = new int[]{16842804, 2130968976, 2130968977};
    /**
     * Its ids 16843071 and 16843072 sit at indices 4 and 5 here but at 0 and 1 in CardView.
     */
    public static final int[] Tooltip = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968652, 2130969477};
}
