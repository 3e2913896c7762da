/*
 * Copies selected string entries from each translation export in the AppsTranslations_Android
 * folder into the matching Android strings.xml resource files. For each export, main reads the
 * whole file and gathers every line that mentions a listed key into the shared stringsToCopy
 * buffer. Then sendTranslationsToFile finds the language's values directory and inserts the buffer
 * before the closing resources tag. The buffer is rebuilt for each export, so the reading step
 * must run before the sending step for the same file.
 */
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class CopyTranslationsStrings {

    /**
     * Keys are matched as substrings of each line, so any line containing one of these names is
     * copied whole.
     */
    static List<String> stringsToTranslate = Arrays.asList(
            "soldToBusinessPartner",
            "soldToBusinessPartners"
    );

    /**
     * Shared between the reading and appending steps; it holds only the entries of the export
     * currently being processed.
     */
    static StringBuilder stringsToCopy = new StringBuilder();
    static String pathName = "C:\\Android Apps\\SR\\app\\src\\main\\res";

    public static void main(String[] args) {
        File AppsTranslations_Android = new File(pathName + "\\AppsTranslations_Android");
        File[] files = AppsTranslations_Android.listFiles();
        for (File file : files) {
            String fileContent = readFile(file);

            readStringLineByLineAndCopyStringsToTranslate(fileContent);
            sendTranslationsToFile(file);
        }
    }

    private static void sendTranslationsToFile(File file) {
        // The language code is the text after the first underscore with ".txt" removed, so
        // "strings_pt-BR.txt" gives "pt-BR".
        String languageCode = file.getName().split("_")[1].replace(".txt", "");

        boolean isProperValuesDirectoryFound = checkForProperValues(languageCode);
        if (!isProperValuesDirectoryFound) {
            provideFilesToCopy(languageCode);
        }
    }

    private static boolean checkForProperValues(String languageCode) {
        File baseDir = new File(pathName);
        File[] listFiles = baseDir.listFiles();
        for (File file : listFiles) {
            String name = file.getName();
            if(name.contains("values")){
                if (file.isDirectory()) {
                    // Takes what follows the first hyphen: "values-de" gives "de", "values-pt-rBR"
                    // gives "pt-rBR", and plain "values" (indexOf is -1) gives "values" itself.
                    String internationalExtension = name.substring(name.indexOf("-")+1);

                    if (internationalExtension.equalsIgnoreCase(languageCode)) {
                        File[] filesInDirectory = file.listFiles();

                        // The first entry listed in the matched directory is the file the entries
                        // are appended to.
                        file = filesInDirectory[0];

                        appendTranslationsToFile(file);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void provideFilesToCopy(String languageCode){
        File destinationFile;
        // Covers region codes whose directory names differ from the export's code, such as "pt-BR"
        // against "values-pt-rBR"; any other unmatched code writes nothing.
        switch(languageCode){
            case "pt-BR":
                destinationFile = new File(pathName + "\\values-pt-rBR\\strings.xml");
                break;
            case "pt-PT":
                destinationFile = new File(pathName + "\\values-pt-rPT\\strings.xml");
                break;
            case "zh-CN":
                destinationFile = new File(pathName + "\\values-zh\\strings.xml");
                break;
            case "zh-TW":
                destinationFile = new File(pathName + "\\values-zh-rTW\\strings.xml");
                break;
            default:
                return;
        }
        appendTranslationsToFile(destinationFile);
    }

    private static void appendTranslationsToFile(File destinationFile) {
        try {
            Path file = Paths.get(destinationFile.getAbsolutePath());
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            // insert the collected entries just before the closing resources tag
            lines.add(lines.indexOf("</resources>"), stringsToCopy.toString());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readFile(File file) {
        StringBuilder fileContent = new StringBuilder();
        try {
            FileReader fileReader = new FileReader(file, StandardCharsets.UTF_8);
            int character;
            while ((character = fileReader.read()) != -1) {
                fileContent.append((char) character);
            }
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent.toString();
    }

    private static void readStringLineByLineAndCopyStringsToTranslate(String fileContent) {
        Scanner scanner = new Scanner(fileContent);
        // Reset here so entries from the previous export are not written into this language's
        // file.
        stringsToCopy = new StringBuilder();
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();

            for (String stringToTranslate : stringsToTranslate) {
                if(line.contains(stringToTranslate)){
                    // The tab indents each copied line inside the resources element.
                    stringsToCopy.append("\t");
                    stringsToCopy.append(line);
                    stringsToCopy.append("\n");
                    // "soldToBusinessPartners" contains "soldToBusinessPartner" too: a line is
                    // copied once.
                    break;
                }
            }
        }
        scanner.close();
    }


    /**
     * Prints each given path and whether it is a directory or a file.
     */
    private static void printDirOrFile(File[] file) {
        for (File f : file) {
            if (f.isDirectory()) {
                System.out.println(f.getAbsolutePath() + " is directory");
            } else {
                System.out.println(f.getAbsolutePath() + " is file");
            }
        }
    }
}
