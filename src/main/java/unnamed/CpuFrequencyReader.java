package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Collects each CPU core's maximum frequency from the Linux sysfs tree under
 * /sys/devices/system/cpu by reading each core's cpuinfo_max_freq file as text and parsing it into
 * a Long.
 */
public class CpuFrequencyReader {

    public static ArrayList<Long> getCpuMaxFrequencies() {
        File dir = new File("/sys/devices/system/cpu/");
        File[] files = dir.listFiles();
        ArrayList<Long> maxFrequencies = new ArrayList<>();
        for (File file : files) {
            // The prefix also matches entries such as cpufreq or cpuidle; their read comes back
            // empty, so they are skipped.
            if (file.getName().startsWith("cpu")) {
                file.getName();
                String cpuMaxFreqPath = file.getAbsolutePath() + "/cpufreq/cpuinfo_max_freq";
                String maxFreq = readFileContent(cpuMaxFreqPath);
                if (!TextUtils.isEmpty(maxFreq)) {
                    maxFrequencies.add(Long.valueOf(maxFreq));
                }
            }
        }
        return maxFrequencies;
    }

    /**
     * Lines are joined without separators; an IOException is printed, and whatever was read before
     * it, possibly nothing, is returned.
     */
    public static String readFileContent(String filePath) {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
