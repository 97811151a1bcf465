/*
 * Reports the highest per-core maximum CPU clock and the device's primary ABI from system sources.
 * The speed comes from reading each core's sysfs max-frequency file, from core 0 upward until one
 * yields no value, and keeping the largest.
 */
package es.fentavex.hydra.hw;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Scanner;

public class CPUInfo
{

	private static final String MAX_FREQ_FILE_PATTERN = "/sys/devices/system/cpu/cpu$1/cpufreq/cpuinfo_max_freq";

	private static String getMaxFrequencyFilePath(int aCoreNumber)
	{
		return MAX_FREQ_FILE_PATTERN.replace("$1", Integer.toString(aCoreNumber));
	}

	/**
	 * Returns -1 when the file is missing, unreadable or has no parsable line; if several lines
	 * parse, the last one wins.
	 */
	private static int getMaxFrequency(int aCoreNumber)
	{
		int maxClock = -1;
		String freqFilePath = getMaxFrequencyFilePath(aCoreNumber);
		File proc = new File(freqFilePath);
		if(proc.exists())
		{
			Scanner scanner;

			try
			{
				scanner = new Scanner(proc);

				while(scanner.hasNextLine())
				{
					try
					{
						maxClock = Integer.parseInt(scanner.nextLine());
					}
					catch(NumberFormatException nfe)
					{
						Log.e("CPUInfo", "Unexpected format of scaling_max_freq file:\n" + Log.getStackTraceString(nfe));
					}
				}

				scanner.close();
			}
			catch(Exception e)
			{
				Log.e("CPUInfo", "Could not read scaling_max_freq file:\n" + Log.getStackTraceString(e));
			}
		}
		else
		{
			Log.e("CPUInfo", "File does not exist");
		}

		return maxClock;
	}

	public static int getCPUSpeed()
	{
		int cpuClock = -1;
		int coreNumber = 0;
		int coreClock = getMaxFrequency(coreNumber);
		// The loop ends at the first core that returns -1, so cores after it are not read.
		while (coreClock != -1)
		{
			cpuClock = Math.max(cpuClock, coreClock);
			coreClock = getMaxFrequency(++coreNumber);
		}
		// The compound assignment truncates back to int, so 1804800 becomes 1804; with no readable
		// core the result stays -1.
		if(cpuClock != -1)
			cpuClock *= 0.001; // Change from Hz to MHz

		return cpuClock;
	}

	@SuppressLint("NewApi")
	public static String getCPUArchitecture()
	{
		// From Lollipop on, the first entry of SUPPORTED_ABIS is returned, and an empty array
		// falls through to "".
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				String supportedABIs[] = Build.SUPPORTED_ABIS;
				if (supportedABIs.length > 0)
				{
					return supportedABIs[0];
				}
			}
			catch(Exception e)
			{
				return "";
			}
		}
		else // deprecated
		{
			try
			{
				return Build.CPU_ABI;
			}
			catch(Exception e)
			{
				return "";
			}

		}

        return "";

	}

}
