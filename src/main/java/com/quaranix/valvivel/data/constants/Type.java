/*
 * Maps each home screen tab tag to its position: findTag turns a position into a tag name and
 * findIndex turns a name back into its index.
 */
package com.quaranix.valvivel.data.constants;

public interface Type {

    enum HomeTabTag {
        recommend("recommend", 0),
        find("find", 1),
        bookshelf("bookshelf", 2),
        mine("mine", 3);

        public String tab;
        public int index;

        HomeTabTag(String name, int index) {
            this.tab = name;
            this.index = index;
        }

        /**
         * The position is matched against declaration order, which equals each constant's index
         * here, so a negative or too large position gives null.
         */
        public static String findTag(int position) {
            HomeTabTag[] values = values();
            for (int i = 0; i < values.length; i++) {
                if (i == position) {
                    return values[i].tab;
                }
            }

            return null;
        }

        /**
         * An unknown or null tag gives 0, the first tab.
         */
        public static int findIndex(String tab) {
            for (HomeTabTag unitsPriceCutType : values()) {
                if (unitsPriceCutType.tab.equals(tab)) {
                    return unitsPriceCutType.index;
                }
            }
            return 0;
        }
    }
}
