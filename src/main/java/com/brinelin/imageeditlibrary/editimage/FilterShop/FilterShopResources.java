/*
 * Static tables of asset file names, grouped per filter set: each lut array lists filter_lut_
 * images and the thumb array with the same suffix lists filter_thumb_ images for the same entries.
 * The pairs line up by index and length, e.g. lutPortraitM and thumbPortraitM both hold ten names,
 * m01 through m10, and lutSeason and thumbSeason both hold eleven, in the same order. Nothing here
 * loads or checks any file, so keeping that pairing means editing both arrays of a set together.
 * Every field is public, static and not final, so any caller can replace or edit them.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * Holds only static data; nothing here needs an instance, and the class has no methods.
 */
public class FilterShopResources {
    /**
     * A plain string with no separators; like the file names in the arrays, it carries no path, so
     * any full location must be joined from parts by the code that uses it.
     */
    public static String shopDirName = "filter_shop";

    ///////////////
    // Parameter //
    ///////////////

    public static String[]
            lutOutsideRetro = {
                    "filter_lut_outside_retro_r1.png",
                    "filter_lut_outside_retro_r2.png",
                    "filter_lut_outside_retro_r3.png"
            },
            lutBlackwhite = {
                    "filter_lut_blackwhite_c1.png",
                    "filter_lut_blackwhite_c2.png",
                    "filter_lut_blackwhite_c3.png"
            },
            lutLife = {
                    "filter_lut_life_k1.png",
                    "filter_lut_life_k2.png"
            },
            lutPortraitB = {
                    "filter_lut_portrait_b0.png",
                    "filter_lut_portrait_b1.png",
                    "filter_lut_portrait_b2.png"
            },
            lutPortraitM = {
                    "filter_lut_portrait_m01.png",
                    "filter_lut_portrait_m02.png",
                    "filter_lut_portrait_m03.png",
                    "filter_lut_portrait_m04.png",
                    "filter_lut_portrait_m05.png",
                    "filter_lut_portrait_m06.png",
                    "filter_lut_portrait_m07.png",
                    "filter_lut_portrait_m08.png",
                    "filter_lut_portrait_m09.png",
                    "filter_lut_portrait_m10.png"
            },
            lutFoodie = {
                    "filter_lut_foodie_a0.png",
                    "filter_lut_foodie_a1.png",
                    "filter_lut_foodie_a2.png"
            },
            lutSeaside = {
                    "filter_lut_seaside_a0.png",
                    "filter_lut_seaside_a1.png"
            },
            lutStilllife = {
                    "filter_lut_stilllife_c0.png",
                    "filter_lut_stilllife_c1.png",
                    "filter_lut_stilllife_c2.png",
                    "filter_lut_stilllife_c3.png",
                    "filter_lut_stilllife_c4.png",
                    "filter_lut_stilllife_c5.png"
            },
            lutArchitecture = {
                    "filter_lut_architecture_m0.png",
                    "filter_lut_architecture_m1.png",
                    "filter_lut_architecture_m2.png",
                    "filter_lut_architecture_m3.png"
            },
            lutOutsideV = {
                    "filter_lut_outside_v0.png",
                    "filter_lut_outside_v1.png",
                    "filter_lut_outside_v2.png"
            },
            lutSeason = {
                    "filter_lut_season_s0.png",
                    "filter_lut_season_s1.png",
                    "filter_lut_season_s2.png",
                    "filter_lut_season_w0.png",
                    "filter_lut_season_w1.png",
                    "filter_lut_season_w2.png",
                    "filter_lut_season_w3.png",
                    "filter_lut_season_venus.png",
                    "filter_lut_season_warm.png",
                    "filter_lut_season_blue.jpg",
                    "filter_lut_season_yellow.jpg"
            };

    /**
     * Extensions do not follow the lut side: the first three thumb sets (OutsideRetro, Blackwhite,
     * Life) use .png and all later ones .jpg, while lut names are .png except season blue and
     * yellow, which are .jpg. So a thumb name cannot be got from its lut name by swapping the
     * prefix alone; the suffix may change too. The trailing comma after the last seaside entry
     * adds no element, so thumbSeaside still has two names, matching lutSeaside. The season sets
     * end with four named entries after their s and w series.
     */
    public static String[]
            thumbOutsideRetro = {
                    "filter_thumb_outside_retro_r1.png",
                    "filter_thumb_outside_retro_r2.png",
                    "filter_thumb_outside_retro_r3.png"
            },
            thumbBlackwhite = {
                    "filter_thumb_blackwhite_c1.png",
                    "filter_thumb_blackwhite_c2.png",
                    "filter_thumb_blackwhite_c3.png"
            },
            thumbLife = {
                    "filter_thumb_life_k1.png",
                    "filter_thumb_life_k2.png"
            },
            thumbPortraitB = {
                    "filter_thumb_portrait_b0.jpg",
                    "filter_thumb_portrait_b1.jpg",
                    "filter_thumb_portrait_b2.jpg"
            },
            thumbPortraitM = {
                    "filter_thumb_portrait_m01.jpg",
                    "filter_thumb_portrait_m02.jpg",
                    "filter_thumb_portrait_m03.jpg",
                    "filter_thumb_portrait_m04.jpg",
                    "filter_thumb_portrait_m05.jpg",
                    "filter_thumb_portrait_m06.jpg",
                    "filter_thumb_portrait_m07.jpg",
                    "filter_thumb_portrait_m08.jpg",
                    "filter_thumb_portrait_m09.jpg",
                    "filter_thumb_portrait_m10.jpg"
            },
            thumbFoodie = {
                    "filter_thumb_foodie_a0.jpg",
                    "filter_thumb_foodie_a1.jpg",
                    "filter_thumb_foodie_a2.jpg"
            },
            thumbSeaside = {
                    "filter_thumb_seaside_a0.jpg",
                    "filter_thumb_seaside_a1.jpg",
            },
            thumbStilllife = {
                    "filter_thumb_stilllife_c0.jpg",
                    "filter_thumb_stilllife_c1.jpg",
                    "filter_thumb_stilllife_c2.jpg",
                    "filter_thumb_stilllife_c3.jpg",
                    "filter_thumb_stilllife_c4.jpg",
                    "filter_thumb_stilllife_c5.jpg"
            },
            thumbArchitecture = {
                    "filter_thumb_architecture_m0.jpg",
                    "filter_thumb_architecture_m1.jpg",
                    "filter_thumb_architecture_m2.jpg",
                    "filter_thumb_architecture_m3.jpg"
            },
            thumbOutsideV = {
                    "filter_thumb_outside_v0.jpg",
                    "filter_thumb_outside_v1.jpg",
                    "filter_thumb_outside_v2.jpg"
            },
            thumbSeason = {
                    "filter_thumb_season_s0.jpg",
                    "filter_thumb_season_s1.jpg",
                    "filter_thumb_season_s2.jpg",
                    "filter_thumb_season_w0.jpg",
                    "filter_thumb_season_w1.jpg",
                    "filter_thumb_season_w2.jpg",
                    "filter_thumb_season_w3.jpg",
                    "filter_thumb_season_venus.jpg",
                    "filter_thumb_season_warm.jpg",
                    "filter_thumb_season_blue.jpg",
                    "filter_thumb_season_yellow.jpg"
            };
}
