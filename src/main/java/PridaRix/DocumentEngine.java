package PridaRix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * What the Xml and Json engines share: the input (stream, file or string), the output of the
 * writer and of save (stream, file or string), the Overwrite, Validate and BuildDOM switches and
 * the config settings.
 */
abstract class DocumentEngine implements java.io.Serializable {

  public boolean initializing = false;

  protected boolean buildDOM = true;
  protected boolean overwrite = false;
  protected boolean validate = true;
  protected boolean designMode = false;
  protected String inputData = "";
  protected String inputFile = "";
  protected String outputData = "";
  protected String outputFile = "";
  protected transient InputStream inputStream = null;
  protected transient OutputStream outputStream = null;
  protected EngineException lastError = null;
  private transient OutputStream fileOut = null;
  protected EngineSettings settings = new EngineSettings();

  public boolean isBuildDOM() { return buildDOM; }
  public void setBuildDOM(boolean v) throws EngineException { buildDOM = v; }
  public boolean isOverwrite() { return overwrite; }
  public void setOverwrite(boolean v) throws EngineException { overwrite = v; }
  public boolean isValidate() { return validate; }
  public void setValidate(boolean v) throws EngineException { validate = v; }
  public String getInputData() { return inputData; }
  public void setInputData(String v) throws EngineException { inputData = v == null ? "" : v; }
  public String getInputFile() { return inputFile; }
  public void setInputFile(String v) throws EngineException { inputFile = v == null ? "" : v; }
  public String getOutputData() { return outputData; }
  public void setOutputData(String v) throws EngineException { outputData = v == null ? "" : v; }
  public String getOutputFile() { return outputFile; }
  public void setOutputFile(String v) throws EngineException { outputFile = v == null ? "" : v; }
  public void setInputStream(InputStream v) throws EngineException { inputStream = v; }
  public void setOutputStream(OutputStream v) throws EngineException { outputStream = v; }

  /**
   * Errors thrown by the application's event handlers; the last one is kept.
   */
  public void reportError(EngineException e) {
    lastError = e;
  }

  /**
   * "name=value" stores a setting; "name" reads it back ("" when never set).
   */
  public String config(String s) throws EngineException {
    return settings.config(s);
  }


  /**
   * The input stream when one is set, else the input file when one is named, else null (the
   * input is then the InputData string).
   */
  protected InputStream openInput() throws EngineException {
    if (inputStream != null)
      return inputStream;
    if (inputFile.length() == 0)
      return null;
    try {
      return new FileInputStream(inputFile);
    }
    catch (IOException e) {
      throw new EngineException(e, 105, "Cannot open input file: " + inputFile);
    }
  }

  /**
   * The whole input stream or file, or null when the input is the InputData string.
   */
  protected byte[] readInput() throws EngineException {
    InputStream in = openInput();
    if (in == null)
      return null;
    try {
      return in.readAllBytes();
    }
    catch (IOException e) {
      throw new EngineException(e, 105, "Cannot read input: " + e.getMessage());
    }
    finally {
      closeInput(in);
    }
  }

  /**
   * The whole input as text.
   */
  protected String readInputText() throws EngineException {
    byte[] b = readInput();
    return b == null ? inputData : new String(b, StandardCharsets.UTF_8);
  }

  protected void closeInput(InputStream in) {
    if (in != null && in != inputStream) {
      try { in.close(); } catch (IOException e) { }
    }
  }

  /**
   * Writes text to the output stream, else to the output file, else appends it to OutputData.
   * The first write to a file refuses an existing file unless Overwrite is set.
   */
  protected void writeOutput(String text) throws EngineException {
    try {
      byte[] b = text.getBytes(StandardCharsets.UTF_8);
      if (outputStream != null) {
        outputStream.write(b);
        outputStream.flush();
      }
      else if (outputFile.length() > 0) {
        if (fileOut == null) {
          if (new File(outputFile).exists() && !overwrite)
            throw new EngineException(106, "Output file exists and Overwrite is false: " + outputFile);
          fileOut = new FileOutputStream(outputFile);
        }
        fileOut.write(b);
        fileOut.flush();
      }
      else {
        outputData = outputData + text;
      }
    }
    catch (IOException e) {
      throw new EngineException(e, 105, "Cannot write output: " + e.getMessage());
    }
  }

  /**
   * Ends the current output: an output file is closed, so the next write starts it again.
   */
  protected void closeOutput() {
    if (fileOut != null) {
      try { fileOut.close(); } catch (IOException e) { }
      fileOut = null;
    }
  }

  protected void resetDocumentState() {
    closeOutput();
    buildDOM = true;
    overwrite = false;
    validate = true;
    inputData = inputFile = outputData = outputFile = "";
    inputStream = null;
    outputStream = null;
    settings.clear();
  }

  /**
   * The tree that a path walks: the Xml engine's DOM elements or the Json engine's nodes.
   */
  protected interface Tree<N> extends java.io.Serializable {
    N root();
    N parent(N n);
    java.util.List<N> children(N n);
    boolean named(N n, String name);
    String name(N n);
  }

  /**
   * Follows a path from cur: "/" starts at the root ("/a" names the root a), "." stays, ".."
   * goes up, "name", "*" or "" picks children, "[n]" (from 1) or "[last()]" picks one of them,
   * else the first. Gives null when nothing matches.
   */
  protected static <N> N walk(Tree<N> t, N cur, String path) throws EngineException {
    if (path == null || path.length() == 0)
      return cur;
    N n = cur;
    String[] steps = path.split("/", -1);
    int first = 0;
    if (path.startsWith("/")) {
      n = t.root();
      if (n == null)
        return null;
      first = 2;
      if (steps.length < 2 || steps[1].length() == 0)
        return n;
      if (!matches(t, n, steps[1]) || (index(steps[1]) > 1 && index(steps[1]) != Integer.MAX_VALUE))
        return null;
    }
    for (int i = first; i < steps.length && n != null; i++) {
      String s = steps[i].trim();
      if (s.length() == 0 || s.equals("."))
        continue;
      if (s.equals("..")) {
        n = t.parent(n);
        continue;
      }
      java.util.List<N> hits = new java.util.ArrayList<N>();
      for (N c : t.children(n))
        if (matches(t, c, s))
          hits.add(c);
      int k = index(s);
      if (k == Integer.MAX_VALUE)
        k = hits.size();
      n = (k >= 1 && k <= hits.size()) ? hits.get(k - 1) : null;
    }
    return n;
  }

  private static <N> boolean matches(Tree<N> t, N n, String step) {
    int b = step.indexOf('[');
    String name = b < 0 ? step : step.substring(0, b);
    return name.length() == 0 || name.equals("*") || t.named(n, name);
  }

  /**
   * The step's index: 1 when none is given, MAX_VALUE for last().
   */
  private static int index(String step) throws EngineException {
    int b = step.indexOf('[');
    if (b < 0)
      return 1;
    if (!step.endsWith("]"))
      throw new EngineException(102, "Invalid XPath step: " + step);
    String v = step.substring(b + 1, step.length() - 1).trim();
    if (v.equals("last()"))
      return Integer.MAX_VALUE;
    try {
      return Integer.parseInt(v);
    }
    catch (NumberFormatException e) {
      throw new EngineException(102, "Invalid XPath step: " + step);
    }
  }

  /**
   * The path of n from the root, with an index where siblings share the name.
   */
  protected static <N> String pathOf(Tree<N> t, N n) {
    if (n == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for (N p = t.parent(n); p != null; n = p, p = t.parent(n)) {
      int pos = 0, count = 0;
      for (N c : t.children(p)) {
        if (t.name(c).equals(t.name(n))) {
          count++;
          if (c == n)
            pos = count;
        }
      }
      sb.insert(0, "/" + t.name(n) + (count > 1 || t.name(n).length() == 0 ? "[" + pos + "]" : ""));
    }
    return "/" + t.name(n) + sb;
  }

  public void dispose() throws EngineException {
    closeOutput();
  }

}
