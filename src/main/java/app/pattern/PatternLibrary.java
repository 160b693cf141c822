/*
 * Supplies the built-in pattern drawables and finds pattern image files stored on the device, so a
 * picker can show both. loadIconPatterns builds the icon strip: the first two built-in icons, then
 * icon files found in the stored group folders, then the remaining built-in group icons.
 * collectPatternFiles walks the group folders under the PatternStorage root in the order sortFiles
 * leaves them. loadPatternsFromPath lists the pattern images that sit beside a given stored icon
 * file.
 */
package app.pattern;

import android.content.Context;

import insta.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

public class PatternLibrary {
    /**
     * Eight ids; the six after the first two match in count the six rows of patternResIds.
     */
    public static final int[] patternIconIds = new int[]{R.drawable.no_pattern, R.drawable.color_picker,
            R.drawable.pattern_icon_g1, R.drawable.pattern_icon_g2,
            R.drawable.pattern_icon_g3, R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5, R.drawable.pattern_icon_g6,
    };

    /**
     * Six rows of built-in pattern ids; the first row holds 16 ids and the other rows hold 12
     * each.
     */
    public static final int[][] patternResIds = new int[][]{
            {R.drawable.pattern_g1_01, R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04,
                    R.drawable.pattern_g1_05, R.drawable.pattern_g1_06, R.drawable.pattern_g1_07, R.drawable.pattern_g1_08,
                    R.drawable.pattern_g1_09, R.drawable.pattern_g1_10, R.drawable.pattern_g1_11, R.drawable.pattern_g1_12,
                    R.drawable.pattern_g1_13, R.drawable.pattern_g1_14, R.drawable.pattern_g1_15, R.drawable.pattern_g1_16,},
            {R.drawable.pattern_g2_01, R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04,
                    R.drawable.pattern_g2_05, R.drawable.pattern_g2_06, R.drawable.pattern_g2_07, R.drawable.pattern_g2_08,
                    R.drawable.pattern_g2_09, R.drawable.pattern_g2_10, R.drawable.pattern_g2_11, R.drawable.pattern_g2_12,},
            {R.drawable.pattern_g3_01, R.drawable.pattern_g3_02, R.drawable.pattern_g3_03, R.drawable.pattern_g3_04,
                    R.drawable.pattern_g3_05, R.drawable.pattern_g3_06, R.drawable.pattern_g3_07, R.drawable.pattern_g3_08,
                    R.drawable.pattern_g3_09, R.drawable.pattern_g3_10, R.drawable.pattern_g3_11, R.drawable.pattern_g3_12,},
            {R.drawable.pattern_g4_01, R.drawable.pattern_g4_02, R.drawable.pattern_g4_03, R.drawable.pattern_g4_04,
                    R.drawable.pattern_g4_05, R.drawable.pattern_g4_06, R.drawable.pattern_g4_07, R.drawable.pattern_g4_08,
                    R.drawable.pattern_g4_09, R.drawable.pattern_g4_10, R.drawable.pattern_g4_11, R.drawable.pattern_g4_12,},
            {R.drawable.pattern_g5_01, R.drawable.pattern_g5_02, R.drawable.pattern_g5_03, R.drawable.pattern_g5_04,
                    R.drawable.pattern_g5_05, R.drawable.pattern_g5_06, R.drawable.pattern_g5_07, R.drawable.pattern_g5_08,
                    R.drawable.pattern_g5_09, R.drawable.pattern_g5_10, R.drawable.pattern_g5_11, R.drawable.pattern_g5_12,},
            {R.drawable.pattern_g6_01, R.drawable.pattern_g6_02, R.drawable.pattern_g6_03, R.drawable.pattern_g6_04,
                    R.drawable.pattern_g6_05, R.drawable.pattern_g6_06, R.drawable.pattern_g6_07, R.drawable.pattern_g6_08,
                    R.drawable.pattern_g6_09, R.drawable.pattern_g6_10, R.drawable.pattern_g6_11, R.drawable.pattern_g6_12,},
    };

    /**
     * Stored icons are inserted at index 2, so the built-in group icons shift right by their
     * count. For example, two stored groups with one icon file each give 10 items: the first two
     * built-in icons, the two file items, then six built-in group icons.
     */
    public static ArrayList<PatternItem> loadIconPatterns(Context context){
        ArrayList<PatternItem> resList = new ArrayList<>();
        resList.add(new PatternItem(patternIconIds[0]));
        resList.add(new PatternItem(patternIconIds[1]));
        // Must run between the two blocks of adds to keep the stored icons at index 2.
        collectPatternFiles(context, resList, true);
        for (int i = 2; i < patternIconIds.length; i++){
            resList.add(new PatternItem(patternIconIds[i]));
        }
        return resList;
    }

    /**
     * Example: "/x/group/icon.png" gives the folder "/x/group/", and every image in that folder
     * except the icon becomes an item.
     */
    static ArrayList<PatternItem> loadPatternsFromPath(String iconPath){
        int folderEnd = iconPath.lastIndexOf(File.separator) + 1;
        String folderPath = iconPath.substring(0, folderEnd);
        ArrayList<PatternItem> patternsList = new ArrayList<>();
        File patternFolder = new File(folderPath);
        if (patternFolder.exists()){
            String[] children = patternFolder.list();
            // A folder that holds only one entry yields an empty list; File.list gives no fixed
            // order, so items follow whatever order the system returns.
            if (children != null && children.length > 1) {
                for (String c : children) {
                    // These are substring tests, not extension checks: any name containing "icon"
                    // is dropped, and any remaining name containing "jpg" or "png" anywhere is
                    // kept.
                    if (!c.contains("icon")){
                        if (c.contains("jpg") || c.contains("png")){
                            patternsList.add(new PatternItem(folderPath + "/" + c));
                        }
                    }
                }
            }
        }
        return patternsList;
    }


    // iconsOnly == true collects only the icon files of each group folder, false only the other files
    static void collectPatternFiles(Context context, ArrayList<PatternItem> patternList, boolean iconsOnly){
        // Each child of this directory is treated as one group folder.
        File root = PatternStorage.getDirectory(context, "");
        File[] rootChildren = root.listFiles();

        if (rootChildren != null && rootChildren.length > 0) {
            PatternStorage.sortFiles(rootChildren);

            for (int i = 0; i < rootChildren.length; i++) {
                File groupFolder =  rootChildren[i];
                // list() returns null for a plain file, so files sitting directly in the root are
                // skipped along with folders that have one entry or none.
                String[] children = groupFolder.list();
                if (children != null && children.length > 1) {
                    for (String c : children) {
                        if (iconsOnly) {
                            if (c.contains("pattern_icon")) {
                                patternList.add(new PatternItem(groupFolder.getAbsolutePath() + "/" + c));
                            }
                        } else {
                            if (!c.contains("pattern_icon")) {
                                patternList.add(new PatternItem(groupFolder.getAbsolutePath() + "/" + c));
                            }
                        }
                    }
                }

            }
        }
    }


}
