// Stand-in for the Matisse image picker (com.zhihu.matisse), written from this app's calls, not
// the library. No registry serves the library.
package com.zhihu.matisse;

import com.zhihu.matisse.engine.ImageEngine;

import java.io.File;
import java.util.Set;

/**
 * The options of the picker being opened. Like the library, one set of options is held at a time,
 * because an ImageEngine cannot travel in an Intent.
 */
public final class SelectionSpec {

    private static SelectionSpec current = new SelectionSpec();

    Set<MimeType> mimeTypes = MimeType.ofImage();
    int maxSelectable = 1;
    boolean countable;
    ImageEngine imageEngine;

    private SelectionSpec() {
    }

    static SelectionSpec reset() {
        current = new SelectionSpec();
        return current;
    }

    public static SelectionSpec getInstance() {
        return current;
    }

    public int getMaxSelectable() {
        return maxSelectable;
    }

    public boolean isCountable() {
        return countable;
    }

    public ImageEngine getImageEngine() {
        return imageEngine;
    }

    /** True when the file is of one of the chosen kinds. */
    public boolean accepts(File file) {
        for (MimeType type : mimeTypes) {
            if (type.matches(file.getName())) {
                return true;
            }
        }
        return false;
    }
}
