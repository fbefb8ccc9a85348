/*
 * Reads the command file line by line, turns each line into an action and a Bundle of typed
 * extras, and sends it through OneC.send. For each answer it prints the result, the extras sorted
 * by key, and each line printed during that command. A value that is not quoted, @file, true or
 * false must parse as a double, or the run stops with an exception.
 */
package com.obvonex.drivers.fptr1c;

import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The README's start: 1C's part, reading its commands from the file that -Dcommands names, one a
 * line: ACTION Name=Value ... (a number is sent as a double, true or false as a boolean, "text" as
 * a string, @file as the text of that file); # begins a comment. Prints each answer and the paper.
 */
@RunWith(RobolectricTestRunner.class)
public class OneCExample {

    /**
     * Each match is either a # comment running to the end of the line, with group 1 null, or
     * Name=Value. The value is a quoted string with no inner quotes, or a run of non-spaces. For
     * example, Cash=150 Name="Хлеб" gives two matches.
     */
    private static final Pattern PARAMETER = Pattern.compile("#.*|(\\w+)=(\"[^\"]*\"|\\S+)");

    @Test
    public void run() throws Exception {
        String commands = System.getProperty("commands");
        if (commands == null) {
            throw new IllegalArgumentException("give the command file: -Dcommands=FILE");
        }
        Path file = Paths.get(commands).toAbsolutePath();
        for (String line : Files.readAllLines(file)) {
            // Splits at the first run of whitespace into the action and the rest. Trimming first
            // keeps leading spaces from yielding an empty action.
            String[] parts = line.trim().split("\\s+", 2);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            Bundle extras = new Bundle();
            Matcher m = PARAMETER.matcher(parts.length > 1 ? parts[1] : "");
            // Stops at the first # match, so nothing after a comment is sent. Text that fits
            // neither alternative is passed over by find.
            while (m.find() && m.group(1) != null) {
                put(extras, m.group(1), m.group(2), file);
            }
            OneC.Answer answer = OneC.send(parts[0], extras);
            // MAIN has no result to show, since the launcher activity stays open, so its two
            // labels are printed instead.
            if (parts[0].equals("MAIN")) {
                System.out.println("MAIN -> driver version " + label(answer, R.id.txtDriverVersion)
                        + ", 1C interface version " + label(answer, R.id.txt1CVersion));
                continue;
            }
            StringBuilder out = new StringBuilder(parts[0] + " -> " + answer.result());
            if (answer.extras != null) {
                // The TreeSet sorts the keys, so the printout does not depend on the Bundle's
                // order.
                for (String key : new TreeSet<>(answer.extras.keySet())) {
                    out.append("\n    ").append(key).append(" = ").append(answer.extras.get(key));
                }
            }
            for (String printed : answer.paper) {
                out.append("\n    | ").append(printed);
            }
            System.out.println(out);
        }
    }

    private static void put(Bundle extras, String name, String value, Path file) throws Exception {
        // A quoted value loses its quotes. @name reads a file that sits beside the command file,
        // as UTF-8.
        if (value.startsWith("\"")) {
            extras.putString(name, value.substring(1, value.length() - 1));
        } else if (value.startsWith("@")) {
            extras.putString(name, new String(Files.readAllBytes(file.resolveSibling(value.substring(1))), "UTF-8"));
        } else if (value.equals("true") || value.equals("false")) {
            extras.putBoolean(name, Boolean.parseBoolean(value));
        } else {
            extras.putDouble(name, Double.parseDouble(value));
        }
    }

    private static CharSequence label(OneC.Answer answer, int id) {
        return ((TextView) answer.activity.findViewById(id)).getText();
    }
}
