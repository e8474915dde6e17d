/*
 * Supplies the release notes as one fixed string, built by concatenating literals in a single
 * static method that keeps no state and takes no input.
 */
package com.solraren.todaysquote.utility;

/**
 * Contains the changelog.
 */
public class ChangeLog {
    /**
     * Generates the changelog text.
     */
    public static String generateChangeLog() {
        // Entries run newest first; each is a version line, a date line and dash-prefixed items,
        // entries are separated by a blank line from "\n\n", and no newline follows the last item.
        return "1.2.0" + "\n" +
                "May 12, 2015" + "\n" +
                "- User interface tweaks" + "\n" +
                "- Smaller APK size" + "\n" +
                "- Faster and more reliable startup" + "\n\n" +

                "1.1.3" + "\n" +
                "May 11, 2015" + "\n" +
                "- Bug fixes" + "\n\n" +

                "1.1.2" + "\n" +
                "May 10, 2015" + "\n" +
                "- Fixed a bug related to the starting activity" + "\n\n" +

                "1.1.1" + "\n" +
                "May 10, 2015" + "\n" +
                "- Added the about section in settings" + "\n" +
                "- Bug fixes" + "\n\n" +

                "1.1.0" + "\n" +
                "May 9, 2015" + "\n" +
                "- Added widgets" + "\n" +
                "- Bug fixes" + "\n\n" +

                "1.0.0" + "\n" +
                "May 8, 2015" + "\n" +
                "- Everything is new!";
    }
}
