/*
 * Immutable holder for the settings of one corporation group. It is filled only through the
 * constructor and read through getters.
 */
package zenmeza.qpos.Controller;

/**
 * QPOS3_0_config.xml 中一个 corporation 组别的配置
 */
public class Configuration {
	private final String schema;
	private final int Tidlength;
	private final boolean isRandom;
	private final boolean isTradeCent;
	private final String ExtraEncoding;
	private final int Pwdlength;

	/**
	 * Arguments are stored as given, with no range or null checks.
	 */
	public Configuration(String schema, int Tidlength, boolean isRandom, boolean isTradeCent,
			String ExtraEncoding, int Pwdlength) {
		this.schema = schema;
		this.Tidlength = Tidlength;
		this.isRandom = isRandom;
		this.isTradeCent = isTradeCent;
		this.ExtraEncoding = ExtraEncoding;
		this.Pwdlength = Pwdlength;
	}

	public String getSchema() {
		return schema;
	}

	public int getTidlength() {
		return Tidlength;
	}

	public boolean isRandom() {
		return isRandom;
	}

	public boolean isTradeCent() {
		return isTradeCent;
	}

	public String getExtraEncoding() {
		return ExtraEncoding;
	}

	public int getPwdlength() {
		return Pwdlength;
	}
}
