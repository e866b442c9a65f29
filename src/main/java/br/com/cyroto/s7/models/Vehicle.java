/*
 * Describes a rental vehicle, its picture, category, class size, make/model and code, and a nested
 * Group of features and capacity. generatePrefString builds a VehPref element from the category,
 * class size and make/model plus the group's air conditioning flag and transmission type, so the
 * group must be set before it is called. The picture and code are not part of the XML. Group holds
 * the display attributes; most of them are read only by callers, not by this serialization.
 */
package br.com.cyroto.s7.models;

import br.com.cyroto.s7.util.GenerateXMLPref;

public class Vehicle implements GenerateXMLPref {
	private String pictureUrl;
	private String category;
	private String classSize;
	private String makeModelCode;
	private String makeModelName;
	private String code;

	/**
	 * Required by generatePrefString, which reads it without a null check.
	 */
	private Group group;

	public Vehicle() {
		super();
	}

	public String getClassSize() {
		return classSize;
	}

	public void setClassSize(String classSize) {
		this.classSize = classSize;
	}

	public String getMakeModelCode() {
		return makeModelCode;
	}

	public void setMakeModelCode(String makeModelCode) {
		this.makeModelCode = makeModelCode;
	}

	public String getMakeModelName() {
		return makeModelName;
	}

	public void setMakeModelName(String makeModelName) {
		this.makeModelName = makeModelName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	@Override
	public String generatePrefString() {
		// With air conditioning true and transmission "Automatic", the opening tag is <VehPref
		// AirConditionInd="true" TransmissionType="Automatic">; the string values are inserted
		// unescaped, and a null field becomes the text "null".
		String temp = "<VehPref AirConditionInd=\"" + group.isAirConditionInd() + "\" TransmissionType=\""
				+ group.getTransmissionType() + "\">";
		temp += "<VehType VehicleCategory=\"" + category + "\" />";
		temp += "<VehClass Size=\"" + classSize + "\" />";
		// Category, class size and make/model are nested inside VehPref, so their order here fixes
		// the element order in the output.
		temp += "<VehMakeModel Code=\"" + this.makeModelCode + "\" Name=\"" + makeModelName + "\" />";
		temp += "</VehPref>";
		return temp;
	}

	/**
	 * Plain holder of the group's attributes; the counts for passengers, doors and bags are kept
	 * as strings, and all booleans default to false.
	 */
	public static class Group {
		private String name;
		private String models;
		private String sizeName;
		private String passangers;
		/**
		 * Free text, separate from the transmissionAutomatic flag; the setters do not keep the two
		 * in agreement, and only this one is written to XML.
		 */
		private String transmissionType;
		private String description;
		private boolean transmissionAutomatic;
		private boolean electricDoorLocks;
		private String doorCount;
		private String vehicleCategoryName;
		private String classCar;
		private String bags;
		private boolean electricWindows;
		/**
		 * The only boolean of Group that generatePrefString writes.
		 */
		private boolean airConditionInd;

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getSizeName() {
			return sizeName;
		}

		public void setSizeName(String sizeName) {
			this.sizeName = sizeName;
		}

		public void setModels(String models) {
			this.models = models;
		}

		public String getModels() {
			return models;
		}

		public void setTransmissionType(String transmissionType) {
			this.transmissionType = transmissionType;
		}

		public String getTransmissionType() {
			return transmissionType;
		}

		public void setPassangers(String passangers) {
			this.passangers = passangers;
		}

		public String getPassangers() {
			return passangers;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public void setTransmissionAutomatic(boolean transmissionAutomatic) {
			this.transmissionAutomatic = transmissionAutomatic;
		}

		public boolean isTransmissionAutomatic() {
			return transmissionAutomatic;
		}

		public void setElectricDoorLocks(boolean electricDoorLocks) {
			this.electricDoorLocks = electricDoorLocks;
		}

		public boolean isElectricDoorLocks() {
			return electricDoorLocks;
		}

		public void setDoorCount(String doorCount) {
			this.doorCount = doorCount;
		}

		public String getDoorCount() {
			return doorCount;
		}

		public void setBags(String bags) {
			this.bags = bags;
		}

		public String getBags() {
			return bags;
		}

		public void setElectricWindows(boolean electricWindows) {
			this.electricWindows = electricWindows;
		}

		public boolean isElectricWindows() {
			return electricWindows;
		}

		public void setClassCar(String classCar) {
			this.classCar = classCar;
		}

		public String getClassCar() {
			return classCar;
		}

		public void setVehicleCategoryName(String vehicleCategoryName) {
			this.vehicleCategoryName = vehicleCategoryName;
		}

		public String getVehicleCategoryName() {
			return vehicleCategoryName;
		}

		public void setAirConditionInd(boolean airConditionInd) {
			this.airConditionInd = airConditionInd;
		}

		public boolean isAirConditionInd() {
			return airConditionInd;
		}

	}
}
