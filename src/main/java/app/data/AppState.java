/*
 * Plain mutable holder for an integer code, a name and a URL, exposed through unvalidated getters
 * and setters.
 */
package app.data;

public class AppState {
	private int code;
	private String name;
	private String url;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
