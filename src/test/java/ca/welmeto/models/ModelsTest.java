/*
 * Runs the model programs' main methods with captured console streams and checks the printed rows.
 * It also runs a soil model alone on an engine to check where its water goes, and compares its
 * rows with the canola block's.
 */
package ca.welmeto.models;

import static ca.welmeto.models.SoilWaterDiffusion.LayerN;
import static ca.welmeto.models.SoilWaterDiffusion.Topsoil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.sd.SDDiagram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ModelsTest {

    /**
     * Unlike Runnable, run can throw checked exceptions, so main method references fit it.
     */
    interface Main {
        void run(String[] args) throws Throwable;
    }

    /**
     * Runs a model's main as a user would, pressing Enter, and returns the rows it prints.
     */
    static List<String> rowsOf(Main main) throws Throwable {
        // The original streams are saved and restored in the finally block, so a failing main
        // still leaves System.in and System.out as they were.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A single newline on stdin stands in for the user pressing Enter.
        System.setIn(new ByteArrayInputStream("\n".getBytes()));
        System.setOut(new PrintStream(printed));
        try {
            main.run(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Only lines that begin with "[" count as rows.
        return printed.toString().lines().filter(line -> line.startsWith("[")).collect(Collectors.toList());
    }

    static double field(String row, String name) {
        // The name is used as a regex, which is why callers escape the dollar sign. The first
        // space-separated token after it is parsed, so "Reserves: $12.5 PA: 9990" with "Reserves:
        // \\$" gives 12.5.
        return Double.parseDouble(row.split(name)[1].trim().split(" ")[0]);
    }

    @Test
    void freemiumPrintsOneRowAWeekWithReservesGrowing() throws Throwable {
        List<String> rows = rowsOf(FreemiumBassDiffusion::main);

        // 53 rows are one row per week from time 0 to 364.
        assertEquals(53, rows.size());
        assertTrue(rows.get(52).startsWith("[364.0]"));
        assertTrue(field(rows.get(52), "Reserves: \\$") > field(rows.get(26), "Reserves: \\$"));
        assertTrue(field(rows.get(26), "Reserves: \\$") > field(rows.get(0), "Reserves: \\$"));
        // A year in, word of mouth has reached few of the potential adopters.
        assertTrue(field(rows.get(52), "PA:") > 9900.0);
    }

    /**
     * The soil's water after running a soil model alone until the given engine time, in months.
     */
    static SDDiagram<Double> soilWaterAt(double time) {
        Engine engine = new Engine();
        SoilWaterDiffusion soil = new SoilWaterDiffusion(new Parameters(), engine);
        engine.setRoot(soil);

        engine.start();
        engine.runUntil(time);
        // The soil model is the engine's root, so it runs with no canola block around it.
        return soil.getWaterDynamics();
    }

    @Test
    void soilMovesWaterFromTheTopsoilIntoTheLayersBelowWithoutMakingAny() {
        SDDiagram<Double> water = soilWaterAt(0.1);
        double total = 0;
        // Sums the eight layers, LayerN + 0 to LayerN + 7.
        for (int i = 0; i < 8; i++) {
            total += water.get(LayerN + i);
        }
        // The assertions use 0.6 as the bound for both the topsoil and the sum of the layers.
        assertTrue(water.get(Topsoil) < 0.6);
        assertTrue(water.get(LayerN + 1) > 0.0);
        assertTrue(total <= 0.6);
    }

    @Test
    void canolaBlockStartsItsSoilAndPrintsItsWaterWeekly() throws Throwable {
        List<String> rows = rowsOf(CanolaBlock::main);

        assertEquals(53, rows.size());
        assertTrue(field(rows.get(1), "Topsoil:") < field(rows.get(0), "Topsoil:"));
        assertTrue(Double.parseDouble(rows.get(1).split("=>")[1].trim()) > 0.0);
        // 7/30 of a month is one week, which matches the second printed row.
        assertEquals(soilWaterAt(7.0 / 30.0).get(Topsoil), field(rows.get(1), "Topsoil:"), 1e-5);
    }

    @Test
    void soilPrintsTheSameWeeksAsTheCanolaBlock() throws Throwable {
        // Running each main again gives identical rows, so the two programs print the same weeks.
        assertEquals(rowsOf(CanolaBlock::main), rowsOf(SoilWaterDiffusion::main));
    }
}
