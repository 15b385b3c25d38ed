/*
 * Exposes static methods that forward each call through Seq to the handler registered under
 * DESCRIPTOR. Each method writes its arguments into _in in a fixed order, passes its own call code
 * to Seq.send, and only Suggest reads a result back from _out. The write order is the wire layout,
 * so reordering writes changes what the receiver reads.
 */
package go.patricia;

import go.Seq;

public abstract class Patricia {

	private Patricia() {} // uninstantiable

	private static final String DESCRIPTOR = "patricia";

	/**
	 * Each public method sends exactly one of these codes, which selects the function to run on
	 * the receiving side.
	 */
	private static final int CALL_AddUserWords = 1;
	private static final int CALL_ClearUserDictionary = 2;
	private static final int CALL_Close = 3;
	private static final int CALL_Suggest = 4;
	private static final int CALL_Test = 5;
	private static final int CALL_TestUserDict = 6;

	public static void AddUserWords(String id, String dicLine) {
		Seq _in = new Seq();
		Seq _out = new Seq();
		_in.writeString(id);
		_in.writeString(dicLine);
		Seq.send(DESCRIPTOR, CALL_AddUserWords, _in, _out);

	}

	public static void ClearUserDictionary(String id) {
		Seq _in = new Seq();
		Seq _out = new Seq();
		_in.writeString(id);
		Seq.send(DESCRIPTOR, CALL_ClearUserDictionary, _in, _out);

	}

	/**
	 * Close and Test send an empty _in and ignore _out.
	 */
	public static void Close() {
		Seq _in = new Seq();
		Seq _out = new Seq();
		Seq.send(DESCRIPTOR, CALL_Close, _in, _out);

	}

	public static String Suggest(String text, String id, long numMaxCandidates, boolean userOnly) {
		Seq _in = new Seq();
		Seq _out = new Seq();
		_in.writeString(text);
		_in.writeString(id);
		_in.writeInt(numMaxCandidates);
		_in.writeBool(userOnly);
		Seq.send(DESCRIPTOR, CALL_Suggest, _in, _out);
		// The reply is read only after Seq.send returns, so _out is filled by then.
		String _result = _out.readString();
		return _result;
	}

	public static void Test() {
		Seq _in = new Seq();
		Seq _out = new Seq();
		Seq.send(DESCRIPTOR, CALL_Test, _in, _out);

	}

	public static void TestUserDict(boolean test) {
		Seq _in = new Seq();
		Seq _out = new Seq();
		_in.writeBool(test);
		Seq.send(DESCRIPTOR, CALL_TestUserDict, _in, _out);

	}

}
