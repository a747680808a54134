/*
 * Mutable name and address pair for a Bluetooth device.
 */
package zenmeza.qpos.PosBlueTooth;

/**
 * 蓝牙设备（名称和地址）
 */
public class DeviceBean {
	private String name;
	private String address;

	public DeviceBean() {
	}

	public DeviceBean(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		// Two lines, name above address, with any null part shown as empty.
		return (name == null ? "" : name) + "\n" + (address == null ? "" : address);
	}
}
