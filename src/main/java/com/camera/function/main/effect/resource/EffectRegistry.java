/*
 * Holds static tables of effect, beauty and sticker entries, each linking an id to a zip archive
 * path, a type code and the folder name used after extraction. effects and beauties stay null
 * until initEffects and initBeauties build them, and each call replaces the list with a new one.
 * stickers starts as an empty list, and nothing here adds to it. EffectLoader.copyDefaultEffects
 * reads effects and beauties, skipping entries whose type is negative.
 */
package com.camera.function.main.effect.resource;

import java.util.ArrayList;
import java.util.List;

public class EffectRegistry {

    /**
     * 特效注册信息
     */
    public static class EffectItem {
        public String id    ;
        public String zipPath; // zip文件名
        /**
         * A negative value makes EffectLoader skip the entry. The values registered here are 0, 2
         * and 3.
         */
        public int type;

        /**
         * EffectLoader looks for a folder of this name in the local effect directory and skips
         * extraction if it is present.
         */
        public String category; // 解压后的目录名
        public String name;

        /**
         * The zip path is derived from the id, so id "10012_2" gives "effects/res/10012_2.zip".
         */
        public EffectItem(String id, int type, String category, String name) {
            this.id = id;
            this.zipPath = "effects/res/" + id + ".zip";
            this.type = type;
            this.name = name;

            this.category = category;
        }

        /**
         * For id "10012_2" this gives "effects/thumbs/10012_2.png". The path is built and returned
         * without any check that the asset exists.
         */
        public String getThumbPath() {
            return "effects/thumbs/" + id + ".png";
        }
    }

    /**
     * 美颜注册信息
     */
    public static class BeautyItem {
        public String id    ;
        public String zipPath;   // zip文件名
        public int type;

        public String category; // 解压后的目录名
        public String name;

        /**
         * The zip path is derived from the id under "beauty/res/", so id "eyes0face0" gives
         * "beauty/res/eyes0face0.zip".
         */
        public BeautyItem(String id, int type, String category, String name) {
            this.id = id;
            this.zipPath = "beauty/res/" + id + ".zip";
            this.type = type;
            this.name = name;

            this.category = category;
        }
    }

    /**
     * sticker 注册信息
     */
    public static class StickerItem{
        public String id;
        public String zipPath;
        public int type;

        public String category;
        public String name;

        /**
         * Unlike the other two item types, the zip path is taken exactly as given rather than
         * built from the id.
         */
        public StickerItem(String id, int type, String zipPath, String category, String name){
            this.id = id;
            this.zipPath = zipPath;
            this.type = type;

            this.name = name;
            this.category = category;
        }
    }
    /**
     *  特效列表
     */
    public static List<EffectItem> effects;

    /**
     *  美颜列表
     */
    public static List<BeautyItem> beauties;

    /**
     * sticker列表
     */
    public static List<StickerItem> stickers = new ArrayList<>();

    /**
     * Registers 15 effects, each with its category equal to its id. Calling this again discards
     * the previous list, while code still holding the old list keeps seeing it.
     */
    public static void initEffects() {
        effects = new ArrayList<>();

        effects.add(new EffectItem("10012_2",  0, "10012_2", "rainbow"));
        effects.add(new EffectItem("50109_2", 3, "50109_2",  "weisuo / xieyan"));
        effects.add(new EffectItem("170009_2", 2, "170009_2",  "slim face"));
        effects.add(new EffectItem("170010_1", 2, "170010_1",  "mirrorface"));
        // Several entries share the name "mojing", so names are not unique; only id and category
        // tell them apart.
        effects.add(new EffectItem("50109_11", 3, "50109_11",  "mojing"));
        effects.add(new EffectItem("50109_7", 3, "50109_7",  "mojing"));
        effects.add(new EffectItem("900317_1_tiger", 3, "900317_1_tiger",  "tiger"));
        effects.add(new EffectItem("50109_6", 3, "50109_6",  "mojing"));
        effects.add(new EffectItem("50109_10", 3, "50109_10",  "mojing"));
        effects.add(new EffectItem("20088_1_b", 3, "20088_1_b",  "animal_catfoot_b"));
        effects.add(new EffectItem("50109_3", 3, "50109_3",  "mojing"));
        effects.add(new EffectItem("50109_8", 3, "50109_8",  "mojing"));
        effects.add(new EffectItem("50109_9", 3, "50109_9",  "mojing"));
        effects.add(new EffectItem("50109_5", 3, "50109_5",  "mojing"));
        effects.add(new EffectItem("50109_4", 3, "50109_4",  "mojing"));
    }

    /**
     * Registers 37 entries: the passthrough "none" plus a 6 by 6 grid from eyes0face0 to
     * eyes5face5, all of type 3.
     */
    public static void initBeauties() {
        beauties = new ArrayList<>();

        // Type -1 means EffectLoader never opens "beauty/res/none.zip" for this entry.
        beauties.add(new BeautyItem("none", -1, "none", "passthrough"));

        // Each row keeps the eyes index fixed and steps the face index from 0 to 5.
        beauties.add(new BeautyItem("eyes0face0", 3, "eyes0face0", "bigeyes"));
        beauties.add(new BeautyItem("eyes0face1", 3, "eyes0face1", "bigeyes"));
        beauties.add(new BeautyItem("eyes0face2", 3, "eyes0face2", "bigeyes"));
        beauties.add(new BeautyItem("eyes0face3", 3, "eyes0face3", "bigeyes"));
        beauties.add(new BeautyItem("eyes0face4", 3, "eyes0face4", "bigeyes"));
        beauties.add(new BeautyItem("eyes0face5", 3, "eyes0face5", "bigeyes"));

        beauties.add(new BeautyItem("eyes1face0", 3, "eyes1face0", "bigeyes"));
        beauties.add(new BeautyItem("eyes1face1", 3, "eyes1face1", "bigeyes"));
        beauties.add(new BeautyItem("eyes1face2", 3, "eyes1face2", "bigeyes"));
        beauties.add(new BeautyItem("eyes1face3", 3, "eyes1face3", "bigeyes"));
        beauties.add(new BeautyItem("eyes1face4", 3, "eyes1face4", "bigeyes"));
        beauties.add(new BeautyItem("eyes1face5", 3, "eyes1face5", "bigeyes"));

        beauties.add(new BeautyItem("eyes2face0", 3, "eyes2face0", "bigeyes"));
        beauties.add(new BeautyItem("eyes2face1", 3, "eyes2face1", "bigeyes"));
        beauties.add(new BeautyItem("eyes2face2", 3, "eyes2face2", "bigeyes"));
        beauties.add(new BeautyItem("eyes2face3", 3, "eyes2face3", "bigeyes"));
        beauties.add(new BeautyItem("eyes2face4", 3, "eyes2face4", "bigeyes"));
        beauties.add(new BeautyItem("eyes2face5", 3, "eyes2face5", "bigeyes"));

        beauties.add(new BeautyItem("eyes3face0", 3, "eyes3face0", "bigeyes"));
        beauties.add(new BeautyItem("eyes3face1", 3, "eyes3face1", "bigeyes"));
        beauties.add(new BeautyItem("eyes3face2", 3, "eyes3face2", "bigeyes"));
        beauties.add(new BeautyItem("eyes3face3", 3, "eyes3face3", "bigeyes"));
        beauties.add(new BeautyItem("eyes3face4", 3, "eyes3face4", "bigeyes"));
        beauties.add(new BeautyItem("eyes3face5", 3, "eyes3face5", "bigeyes"));

        beauties.add(new BeautyItem("eyes4face0", 3, "eyes4face0", "bigeyes"));
        beauties.add(new BeautyItem("eyes4face1", 3, "eyes4face1", "bigeyes"));
        beauties.add(new BeautyItem("eyes4face2", 3, "eyes4face2", "bigeyes"));
        beauties.add(new BeautyItem("eyes4face3", 3, "eyes4face3", "bigeyes"));
        beauties.add(new BeautyItem("eyes4face4", 3, "eyes4face4", "bigeyes"));
        beauties.add(new BeautyItem("eyes4face5", 3, "eyes4face5", "bigeyes"));

        beauties.add(new BeautyItem("eyes5face0", 3, "eyes5face0", "bigeyes"));
        beauties.add(new BeautyItem("eyes5face1", 3, "eyes5face1", "bigeyes"));
        beauties.add(new BeautyItem("eyes5face2", 3, "eyes5face2", "bigeyes"));
        beauties.add(new BeautyItem("eyes5face3", 3, "eyes5face3", "bigeyes"));
        beauties.add(new BeautyItem("eyes5face4", 3, "eyes5face4", "bigeyes"));
        beauties.add(new BeautyItem("eyes5face5", 3, "eyes5face5", "bigeyes"));

    }

}
