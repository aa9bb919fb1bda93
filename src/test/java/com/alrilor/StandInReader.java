package com.alrilor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** Puts a card into the stand-in reader: the file that DC_READER_CARD names, a "native=reply" line each. */
public final class StandInReader {

    private static final Path CARD = Paths.get(System.getenv("DC_READER_CARD"));

    /** Written aside and moved in, so that the reader never reads half a card. */
    public static void insert(String... lines) throws IOException {
        Path next = Files.write(CARD.resolveSibling("next-card.txt"), Arrays.asList(lines));
        Files.move(next, CARD, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public static void remove() throws IOException {
        Files.deleteIfExists(CARD);
    }
}
