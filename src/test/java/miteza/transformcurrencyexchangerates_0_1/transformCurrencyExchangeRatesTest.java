/*
 * JUnit tests that run the currency exchange rate job in-process on small semicolon-separated
 * files in a temporary folder and check its exit code, output lines and temp directory. A further
 * test builds the job's tMap_1 sort rows directly, writes them to an object stream, reads them
 * back and sorts them.
 */
package miteza.transformcurrencyexchangerates_0_1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class transformCurrencyExchangeRatesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the lines as UTF-8 under the test's temporary root, replacing any file of that name.
	 */
	private File write(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Every call writes the same currencies file, in which EUR appears twice (ids 9 and 2) and ids
	 * are out of order; maxBufferSize=2 is below the number of rows the job sorts.
	 */
	private int run(File rates, File output, File tempDir) throws Exception {
		File currencies = write("currencies.csv", "currencyid;currency_code", "1;USD", "9;EUR", "3;GBP", "2;EUR");
		return new transformCurrencyExchangeRates().runJob(new String[] {
				"--context_param", "exchangeRatesFile=" + rates.getPath(),
				"--context_param", "currenciesFile=" + currencies.getPath(),
				"--context_param", "outputFile=" + output.getPath(),
				"--context_param", "tempDir=" + tempDir.getPath(),
				"--context_param", "maxBufferSize=2" });
	}

	@Test
	public void writesRatesWithIdsAndDropsUnmatchedRows() throws Exception {
		File rates = write("rates.csv", "period_id;currency_from_code;currency_to_code;currency_from_id;currency_to_id;exchange_rate",
				"1;USD;EUR;;;0.91", "1;XXX;EUR;;;5", "1;EUR;USD;7;8;1.0961", "2;GBP;YYY;;;2", "2;USD;GBP;;;0.7900", "2;GBP;EUR;;;",
				"3;USD;EUR;;;1E+2");
		File output = new File(folder.getRoot(), "out.csv");
		File tempDir = folder.newFolder("tmp");

		assertEquals(0, run(rates, output, tempDir));

		// Rows with XXX or YYY are dropped, and the given ids 7;8 are replaced by looked-up ids,
		// with EUR resolving to 2. An empty rate stays empty and 1E+2 becomes 100. Rows are
		// ordered by target code (EUR, GBP, USD), then by source code (GBP before USD).
		assertEquals(Arrays.asList("period_id;currency_from_code;currency_to_code;currency_from_id;currency_to_id;exchange_rate",
				"2;GBP;EUR;3;2;", "1;USD;EUR;1;2;0.91", "3;USD;EUR;1;2;100", "2;USD;GBP;1;3;0.7900", "1;EUR;USD;2;1;1.0961"),
				Files.readAllLines(output.toPath(), StandardCharsets.UTF_8));
		// The job must leave no files behind in the temp directory.
		assertArrayEquals(new String[0], tempDir.list());
	}

	@Test
	public void missingInputFileFailsTheJob() throws Exception {
		// The rates path does not exist, so runJob must return 1 rather than throw.
		assertEquals(1, run(new File(folder.getRoot(), "missing.csv"), new File(folder.getRoot(), "out.csv"), folder.getRoot()));
	}

	@Test
	public void sortRowsRoundTripAndSortNullKeysLast() throws Exception {
		// A 1500-character code checks that long strings survive writeData and readData.
		String longCode = String.join("", Collections.nCopies(1500, "x"));
		transformCurrencyExchangeRates job = new transformCurrencyExchangeRates();
		transformCurrencyExchangeRates.row1Struct row1 = new transformCurrencyExchangeRates.row1Struct();
		row1.period_id = 42;
		row1.currency_from_code = longCode;
		transformCurrencyExchangeRates.fromidStruct fromid = new transformCurrencyExchangeRates.fromidStruct();
		fromid.currencyid = 5;

		SortableRow_tMap_1_1 first = new SortableRow_tMap_1_1(job);
		// Passing null leaves the sort key empty; the test later checks that this row sorts last.
		first.fillFrom(row1, null);
		first.is__rejectedInnerJoin = true;
		SortableRow_tMap_1_2 second = new SortableRow_tMap_1_2(job);
		second.fillFrom(row1, fromid, longCode);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		first.writeData(out);
		second.writeData(out);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		SortableRow_tMap_1_1 firstRead = new SortableRow_tMap_1_1(job);
		firstRead.readData(in);
		SortableRow_tMap_1_2 secondRead = new SortableRow_tMap_1_2(job);
		secondRead.readData(in);

		// Strips any text before the first '[' so that only the field values are compared.
		assertEquals(first.toString().replaceFirst("^[^\\[]*", ""), firstRead.toString().replaceFirst("^[^\\[]*", ""));
		assertEquals(true, firstRead.is__rejectedInnerJoin);
		assertNull(firstRead.exprKey_fromid__currency_code);
		assertEquals(second.toString().replaceFirst("^[^\\[]*", ""), secondRead.toString().replaceFirst("^[^\\[]*", ""));
		assertEquals(longCode, secondRead.exprKey_toid__currency_code);

		SortableRow_tMap_1_1 eur = new SortableRow_tMap_1_1(job);
		eur.fillFrom(row1, "EUR");
		SortableRow_tMap_1_1 aud = new SortableRow_tMap_1_1(job);
		aud.fillFrom(row1, "AUD");
		List<SortableRow_tMap_1_1> rows = new ArrayList<SortableRow_tMap_1_1>(Arrays.asList(firstRead, eur, aud));
		Collections.sort(rows);
		// AUD sorts before EUR, and the row with the null key comes after both.
		assertEquals(Arrays.asList(aud, eur, firstRead), rows);
	}
}
