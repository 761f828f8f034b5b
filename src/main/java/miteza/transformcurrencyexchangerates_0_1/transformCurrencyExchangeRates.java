/*
 * Loads the currencies file into two hash lookups keyed by currency code, then streams each
 * exchange-rate row through two external sorts. The first sort orders rows by from-code so they
 * can be matched against fromid; the second orders them by to-code so they can be matched against
 * toid. Only rows matched by both lookups are written. runJob must fill context before
 * tFileInputDelimited_1Process runs. Each tMap_1_Sorter takes all its put calls, then next is
 * called until it returns null, and close deletes its temp files.
 */
package miteza.transformcurrencyexchangerates_0_1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;

import routines.system.IPersistableRow;

/**
 * Job transformCurrencyExchangeRates: reads exchange rates quoted by currency code, resolves the
 * from- and to-currency ids through the inner-join lookups fromid and toid of tMap_1, and writes the
 * rates with their ids.
 */
public class transformCurrencyExchangeRates {

	/**
	 * The typed fields stay null until runJob copies them from the loaded string properties.
	 */
	public static class ContextProperties extends java.util.Properties {

		public String exchangeRatesFile;
		public String currenciesFile;
		public String outputFile;
		public String tempDir;
		public Integer maxBufferSize;
	}

	public ContextProperties context = new ContextProperties();

	public static class row1Struct {
		/**
		 * Shared by every SortableRow_tMap_1_1 that reads from disk; readers may replace the
		 * array, but only while holding the lock below. SortableRow_tMap_1_2 uses fromidStruct's
		 * separate pair instead.
		 */
		public static byte[] commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[0];
		public static final byte[] commonByteArrayLock_MITEZA_transformCurrencyExchangeRates = new byte[0];

		public long period_id;
		public String currency_from_code;
		public String currency_to_code;
		public Integer currency_from_id;
		public Integer currency_to_id;
		public java.math.BigDecimal exchange_rate;
	}

	public static class fromidStruct {
		public static byte[] commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[0];
		public static final byte[] commonByteArrayLock_MITEZA_transformCurrencyExchangeRates = new byte[0];

		public Integer currencyid;
		public String currency_code;
	}

	public static class toidStruct {
		public Integer currencyid;
		public String currency_code;
	}

	/**
	 * tMap_1's temp data store: holds at most context.maxBufferSize rows, writes each full buffer
	 * sorted to a file in context.tempDir, then merges those files in key order, rows with equal
	 * keys in their input order.
	 */
	class tMap_1_Sorter<R extends Comparable<R> & IPersistableRow<R>> {

		final java.util.function.Supplier<R> newRow;
		final java.util.List<R> buffer = new java.util.ArrayList<R>();
		final java.util.List<File> files = new java.util.ArrayList<File>();
		/**
		 * readData cannot detect end of file, so readHead uses these counts, one per file, to stop
		 * before reading past the last row.
		 */
		final java.util.List<Integer> rowsLeft = new java.util.ArrayList<Integer>();
		final java.util.List<ObjectInputStream> inputs = new java.util.ArrayList<ObjectInputStream>();
		/**
		 * Holds each file's current unread row at the file's index; the queue compares files
		 * through these heads.
		 */
		final java.util.List<R> heads = new java.util.ArrayList<R>();
		/**
		 * Stays null while rows are still being put; the first next call creates it and starts the
		 * merge.
		 */
		java.util.PriorityQueue<Integer> queue;

		tMap_1_Sorter(java.util.function.Supplier<R> newRow) {
			this.newRow = newRow;
		}

		void put(R row) throws IOException {
			buffer.add(row);
			// For example, a maxBufferSize of 3 writes a temp file on every third put; a value of
			// 0 or less writes a one-row file on every put.
			if (buffer.size() >= context.maxBufferSize) {
				writeBuffer();
			}
		}

		private void writeBuffer() throws IOException {
			java.util.Collections.sort(buffer);
			// An empty tempDir passes a null directory, so the system default temp directory is
			// used.
			File file = File.createTempFile("tMap_1_", ".bin", context.tempDir.isEmpty() ? null : new File(context.tempDir));
			files.add(file);
			rowsLeft.add(buffer.size());
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				for (R row : buffer) {
					row.writeData(out);
					// forgets the objects written, so neither side keeps every row's rate
					out.reset();
				}
			} finally {
				out.close();
			}
			buffer.clear();
		}

		/** The next row in key order, or null when all are read and the temp files deleted. */
		R next() throws IOException {
			if (queue == null) {
				if (!buffer.isEmpty()) {
					writeBuffer();
				}
				// The capacity is at least 1 because PriorityQueue rejects 0 when there are no
				// files. Ties go to the lower file index, and files were written in put order. So
				// if file 0 and file 2 both hold key EUR, file 0's row comes out first, keeping
				// equal keys in input order.
				queue = new java.util.PriorityQueue<Integer>(files.size() + 1, (a, b) -> {
					int c = heads.get(a).compareTo(heads.get(b));
					return c != 0 ? c : a - b;
				});
				for (int i = 0; i < files.size(); i++) {
					inputs.add(new ObjectInputStream(new BufferedInputStream(new FileInputStream(files.get(i)))));
					heads.add(null);
					readHead(i);
				}
			}
			// When all heads are used, the temp files are deleted. Later calls also return null,
			// because the queue stays empty.
			Integer i = queue.poll();
			if (i == null) {
				close();
				return null;
			}
			R row = heads.get(i);
			// The index has already been polled before its head is replaced, so changing heads
			// does not disturb the queue's ordering.
			readHead(i);
			return row;
		}

		private void readHead(int i) {
			if (rowsLeft.get(i) > 0) {
				rowsLeft.set(i, rowsLeft.get(i) - 1);
				R row = newRow.get();
				row.readData(inputs.get(i));
				heads.set(i, row);
				// Adds the index only after the head is set, because the comparator reads heads.
				// An exhausted file is simply never re-added.
				queue.add(i);
			}
		}

		void close() throws IOException {
			for (ObjectInputStream in : inputs) {
				in.close();
			}
			inputs.clear();
			// The files list is not cleared, so calling close again just retries the deletes.
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static BufferedReader openDelimited(String fileName) throws IOException {
		// Decodes input as UTF-8 and skips the first line as a header.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		in.readLine(); // header
		return in;
	}

	private static Integer parseInteger(String field) {
		// An empty field becomes null. Any other non-numeric text throws NumberFormatException,
		// which ends the job through runJob.
		return field.isEmpty() ? null : Integer.valueOf(field);
	}

	private static String field(Object value) {
		if (value instanceof java.math.BigDecimal) {
			// toPlainString avoids exponent notation, so 1E+3 is written as 1000.
			return ((java.math.BigDecimal) value).toPlainString();
		}
		return value == null ? "" : value.toString();
	}

	public void tFileInputDelimited_1Process() throws Exception {
		java.util.Map<String, fromidStruct> tHash_Lookup_fromid = new java.util.HashMap<String, fromidStruct>();
		java.util.Map<String, toidStruct> tHash_Lookup_toid = new java.util.HashMap<String, toidStruct>();
		BufferedReader in = openDelimited(context.currenciesFile);
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] fields = line.split(";", -1);
				fromidStruct fromid = new fromidStruct();
				fromid.currencyid = parseInteger(fields[0]);
				fromid.currency_code = fields[1];
				// If a code appears twice, the later line replaces the earlier one in both maps.
				tHash_Lookup_fromid.put(fromid.currency_code, fromid);
				toidStruct toid = new toidStruct();
				toid.currencyid = fromid.currencyid;
				toid.currency_code = fromid.currency_code;
				tHash_Lookup_toid.put(toid.currency_code, toid);
			}
		} finally {
			in.close();
		}

		tMap_1_Sorter<SortableRow_tMap_1_1> sorter_tMap_1_1 = new tMap_1_Sorter<SortableRow_tMap_1_1>(
				() -> new SortableRow_tMap_1_1(this));
		tMap_1_Sorter<SortableRow_tMap_1_2> sorter_tMap_1_2 = new tMap_1_Sorter<SortableRow_tMap_1_2>(
				() -> new SortableRow_tMap_1_2(this));
		row1Struct row1 = new row1Struct();
		try {
			in = openDelimited(context.exchangeRatesFile);
			try {
				for (String line; (line = in.readLine()) != null;) {
					String[] fields = line.split(";", -1);
					row1.period_id = Long.parseLong(fields[0]);
					row1.currency_from_code = fields[1];
					row1.currency_to_code = fields[2];
					row1.currency_from_id = parseInteger(fields[3]);
					row1.currency_to_id = parseInteger(fields[4]);
					row1.exchange_rate = fields[5].isEmpty() ? null : new java.math.BigDecimal(fields[5]);

					SortableRow_tMap_1_1 sortableRow_tMap_1_1 = new SortableRow_tMap_1_1(this);
					sortableRow_tMap_1_1.fillFrom(row1, row1.currency_from_code);
					sorter_tMap_1_1.put(sortableRow_tMap_1_1);
				}
			} finally {
				in.close();
			}

			for (SortableRow_tMap_1_1 sortedRow_tMap_1_1; (sortedRow_tMap_1_1 = sorter_tMap_1_1.next()) != null;) {
				// The single row1 is refilled for each sorted row. It is safe to reuse because
				// fillFrom copies its values out before the next row overwrites them.
				sortedRow_tMap_1_1.copyDataTo(row1);
				fromidStruct fromid = tHash_Lookup_fromid.get(sortedRow_tMap_1_1.exprKey_fromid__currency_code);
				SortableRow_tMap_1_2 sortableRow_tMap_1_2 = new SortableRow_tMap_1_2(this);
				// An unmatched row is not dropped yet. It carries the reject flag and an empty
				// fromid through the second sort, and is skipped when written.
				if (fromid == null) {
					sortableRow_tMap_1_2.is__rejectedInnerJoin = true;
					fromid = new fromidStruct();
				}
				sortableRow_tMap_1_2.fillFrom(row1, fromid, row1.currency_to_code);
				sorter_tMap_1_2.put(sortableRow_tMap_1_2);
			}

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(context.outputFile), "UTF-8"));
			try {
				out.write("period_id;currency_from_code;currency_to_code;currency_from_id;currency_to_id;exchange_rate\n");
				fromidStruct fromid = new fromidStruct();
				for (SortableRow_tMap_1_2 sortedRow_tMap_1_2; (sortedRow_tMap_1_2 = sorter_tMap_1_2.next()) != null;) {
					sortedRow_tMap_1_2.copyDataTo(row1, fromid);
					toidStruct toid = tHash_Lookup_toid.get(sortedRow_tMap_1_2.exprKey_toid__currency_code);
					// Acts as an inner join on both lookups: a missing from-match or to-match
					// leaves the row out.
					if (sortedRow_tMap_1_2.is__rejectedInnerJoin || toid == null) {
						continue;
					}
					// The written ids come from the lookups, not from the currency_from_id and
					// currency_to_id columns of the input.
					out.write(row1.period_id + ";" + field(row1.currency_from_code) + ";" + field(row1.currency_to_code) + ";"
							+ field(fromid.currencyid) + ";" + field(toid.currencyid) + ";" + field(row1.exchange_rate) + "\n");
				}
			} finally {
				out.close();
			}
		} finally {
			// Runs even after a failure, so both sorters' temp files are removed.
			sorter_tMap_1_1.close();
			sorter_tMap_1_2.close();
		}
	}

	public int runJob(String[] args) {
		try {
			InputStream inContext = transformCurrencyExchangeRates.class.getResourceAsStream("contexts/Default.properties");
			try {
				// Defaults come from the classpath resource first, so command-line parameters set
				// afterwards override them.
				context.load(inContext);
			} finally {
				inContext.close();
			}
			// Each --context_param must be followed by a name=value argument, such as
			// maxBufferSize=500. A value without '=' makes substring throw, and runJob then
			// returns 1.
			for (int i = 0; i + 1 < args.length; i++) {
				if ("--context_param".equals(args[i])) {
					String param = args[++i];
					int eq = param.indexOf('=');
					context.setProperty(param.substring(0, eq), param.substring(eq + 1));
				}
			}
			context.exchangeRatesFile = context.getProperty("exchangeRatesFile");
			context.currenciesFile = context.getProperty("currenciesFile");
			context.outputFile = context.getProperty("outputFile");
			context.tempDir = context.getProperty("tempDir");
			context.maxBufferSize = Integer.valueOf(context.getProperty("maxBufferSize"));

			tFileInputDelimited_1Process();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public static void main(String[] args) {
		System.exit(new transformCurrencyExchangeRates().runJob(args));
	}
}
