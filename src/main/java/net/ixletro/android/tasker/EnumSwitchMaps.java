package net.ixletro.android.tasker;

/**
 * Maps each enum constant's ordinal to a fixed case number, starting at 1, for switch statements
 * over these enums. Entries left at 0 mean no case.
 */
final class EnumSwitchMaps
{
	/**
	 * Sized from values() at class load, so the array always matches the enum in use at runtime.
	 */
	static final int[] $SwitchMap$net$ixletro$android$tasker$NetworkInfoField = new int[NetworkInfoField.values().length];
	static final int[] $SwitchMap$net$ixletro$android$tasker$DisplayInfoField;
	static final int[] $SwitchMap$net$ixletro$android$tasker$TaskerInfoField;
	static final int[] $SwitchMap$net$ixletro$android$tasker$ContactInfoField;
	static final int[] $SwitchMap$net$ixletro$android$tasker$DeviceIdField;
	static final int[] $SwitchMap$net$ixletro$android$tasker$VariableInfoField;
	static final int[] $SwitchMap$net$ixletro$android$tasker$AppInfoField;
	static final int[] $SwitchMap$net$ixletro$android$tasker$FileInfoField;

	static
	{
		// Each assignment has its own try so that a constant missing at runtime (NoSuchFieldError)
		// leaves only its own slot at 0 and the rest still fill.
		try
		{
			$SwitchMap$net$ixletro$android$tasker$NetworkInfoField[NetworkInfoField.MobileDataEnabled.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$NetworkInfoField[NetworkInfoField.ConnectionType.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$NetworkInfoField[NetworkInfoField.WifiHidden.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$NetworkInfoField[NetworkInfoField.WifiSSID.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$NetworkInfoField[NetworkInfoField.WifiMAC.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$NetworkInfoField[NetworkInfoField.WifiRSSI.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}

		// Each later map is allocated here, not at declaration, so it is created in this same
		// static block just before its entries are set.
		$SwitchMap$net$ixletro$android$tasker$DisplayInfoField = new int[DisplayInfoField.values().length];
		try
		{
			$SwitchMap$net$ixletro$android$tasker$DisplayInfoField[DisplayInfoField.Orientation.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$DisplayInfoField[DisplayInfoField.AutoRotate.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$DisplayInfoField[DisplayInfoField.Resolution.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$DisplayInfoField[DisplayInfoField.DPI.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}

		$SwitchMap$net$ixletro$android$tasker$TaskerInfoField = new int[TaskerInfoField.values().length];
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.ActionAvailable.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.EventAvailable.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.StateAvailable.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.TimerRemaining.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.Tasks.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.Profiles.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.Scenes.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.GlobalVars.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$TaskerInfoField[TaskerInfoField.LocalVars.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}

		$SwitchMap$net$ixletro$android$tasker$ContactInfoField = new int[ContactInfoField.values().length];
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactEmail.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactName.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactNickname.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactAddressHome.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactAddressWork.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactOrg.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactBirthday.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactPhotoURI.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$ContactInfoField[ContactInfoField.ContactPhotoThumbURI.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}

		// Only two device ID fields are mapped; any other DeviceIdField constants keep 0.
		$SwitchMap$net$ixletro$android$tasker$DeviceIdField = new int[DeviceIdField.values().length];
		try
		{
			$SwitchMap$net$ixletro$android$tasker$DeviceIdField[DeviceIdField.AndroidID.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$DeviceIdField[DeviceIdField.UserID.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}

		$SwitchMap$net$ixletro$android$tasker$VariableInfoField = new int[VariableInfoField.values().length];
		try
		{
			$SwitchMap$net$ixletro$android$tasker$VariableInfoField[VariableInfoField.Length.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}

		$SwitchMap$net$ixletro$android$tasker$AppInfoField = new int[AppInfoField.values().length];
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.PackageName.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.PackageVersion.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.PackageVersionLabel.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalCal.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalTitle.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalDescr.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalLocation.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalStart.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalEnd.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalAllDay.ordinal()] = 10;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$AppInfoField[AppInfoField.CalAvail.ordinal()] = 11;
		}
		catch (NoSuchFieldError ex)
		{
		}

		$SwitchMap$net$ixletro$android$tasker$FileInfoField = new int[FileInfoField.values().length];
		try
		{
			$SwitchMap$net$ixletro$android$tasker$FileInfoField[FileInfoField.Type.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$FileInfoField[FileInfoField.Size.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$FileInfoField[FileInfoField.Modified.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$FileInfoField[FileInfoField.ParentDir.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$net$ixletro$android$tasker$FileInfoField[FileInfoField.Name.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
	}
}
