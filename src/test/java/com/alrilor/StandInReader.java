package com.alrilor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/** Puts a card into the stand-in reader: the file that DC_READER_CARD names, a "native=reply" line each. */
public final class StandInReader {

    private static final Path CARD = Paths.get(System.getenv("DC_READER_CARD"));

    public static void insert(String... lines) throws IOException {
        Files.write(CARD, Arrays.asList(lines));
    }

    public static void remove() throws IOException {
        Files.deleteIfExists(CARD);
    }
}
