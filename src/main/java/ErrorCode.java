/**
* ErrorCode - one failure code of the server and its text
*/
public class ErrorCode {
	int code;
	String text;

	public ErrorCode(int code, String text) {
		this.code = code;
		this.text = text;
	}
}
