/*
 * Converts UI layout XML files into JSON descriptions, and can also emit a TypeScript view class
 * stub for each one. main stores the output folders in static fields that later steps read, so
 * they must be set before readfile runs. readfile walks a file or a directory tree and passes each
 * matching file's text to xmlElements. xmlElements parses the text with JDOM and calls jsonList.
 * jsonList and toJson call each other to turn nested "control" elements into nested JSON arrays.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class Uixml {
	/**
	 * Numeric codes for the four control kinds; toJson itself compares the type attribute as
	 * strings.
	 */
	public static int panel = 1,image = 2,button = 3,text = 4;
	private static String outputPath;
	private static String outTsPath;
	
    public static void main(String[] args) throws IOException { 
		// The first argument is the input file or folder and the second is the JSON output folder.
		// A third argument turns on TypeScript output into that folder.
		String filepath = args[0];
		outputPath = args[1];
		if(args.length>2){
			outTsPath = args[2];
		}
        try { 
		   readfile(filepath);
        } catch (FileNotFoundException e) { 
           e.printStackTrace(); 
        } catch (IOException e) { 
           e.printStackTrace(); 
        } 
    }

    /**
     *  读取文件/文件夹
     * @param filepath
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static boolean readfile(String filepath) throws FileNotFoundException, IOException {
        try {
			File file = new File(filepath);
			if (!file.isDirectory()) {
				// Any name containing ".xml" qualifies, not only names ending in it; other files
				// are skipped silently.
				int index = file.getName().lastIndexOf(".xml");
				if(index != -1) {
					System.out.println("name=" + file.getName());
					String code = readFromFile(file);
					xmlElements(code, file.getName());
				}
			} else {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					// Directories are handled recursively by rebuilding each child path with "/",
					// so nested folders are walked to any depth.
					readfile(filepath + "/" + filelist[i]);
				}
				return true;
			}
        } catch (FileNotFoundException e) {
            System.out.println("readfile()   Exception:" + e.getMessage());
        }
        return true;
    }

    /**
     * 读文本文件
     *
     * @param src
     * @return 以字符串形式返回
     */
    public static String readFromFile(File src) throws IOException {
        String line = null;
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(src), "UTF-8"));
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with "\n" to keep the
                // line structure for the parser.
                sb.append(line);
                sb.append("\n");
            }
            br.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
	
	public static void writeTs(String className){
		try {
			// The class name gets a "View" suffix, so "login" produces class loginView written to
			// loginView.ts.
			className += "View";
			String str = "class "+className+" extends egret.DisplayObjectContainer implements IPopup\n{";
			str += "\n\tprivate data:Object;";
			str += "\n\tpublic constructor()\n\t{\n\t\tsuper();\n\t\tthis.initView();\n\t}";
			// The generated initView looks its content up by passing the instance together with
			// its own class name.
			str += "\n\tprivate initView():void\n\t{\n\t\tthis.data=UIPopupManager.instance.getContent(this, "+className+");\n\t}";
			str += "\n\tpublic show():void\n\t{\n\t\t\n\t}";
			str += "\n\tpublic hide():void\n\t{\n\t\t\n\t}";
			str += "\n}";
			OutputStreamWriter outputStream = new OutputStreamWriter(new FileOutputStream(new File(outTsPath+"/"+className+".ts")), "UTF-8");
			outputStream.write(str);
			outputStream.close();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据字符串分析xml元素  转换json格式
	 * @param xmlDoc
	 * @return
	 */
    public static List xmlElements(String xmlDoc, String fileName) {
        //创建一个新的字符串  
        StringReader read = new StringReader(xmlDoc);
        //创建新的输入源SAX 解析器将使用 InputSource 对象来确定如何读取 XML 输入，  
        InputSource source = new InputSource(read);
        //创建一个新的SAXBuilder  
        SAXBuilder sb = new SAXBuilder();
        // 不解析外部实体
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // External entities and external DTDs are disabled, so parsing never reads anything
        // outside the given string.
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
			//通过输入源构造一个Document  
			Document doc = sb.build(source);
			//取的根元素  
			Element root = doc.getRootElement();
			// 保存json的list集合
			JSONObject json = new JSONObject(); 
			// 循环root节点下的子节点
			json.put("file_name", jsonList(root, json));
			// The output name swaps ".xml" for ".json", for example "login.xml" becomes
			// "login.json" in outputPath.
			OutputStreamWriter outputStream = new OutputStreamWriter(new FileOutputStream(new File(outputPath+"/"+fileName.replace(".xml",".json"))), "UTF-8");
			outputStream.write(json.toString());
			outputStream.close();
			if(outTsPath != null){
				// Everything before the first dot is used, so "login.v2.xml" yields the class
				// loginView.
				int index = fileName.indexOf(".");
				if(index!=-1){
					writeTs(fileName.substring(0,index));
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();  
        }
        return null;
    }
    
    private static String jsonList(Element root, JSONObject json) {
        // 取的根元素下的子元素   
    	List jiedian = root.getChildren("control");
    	int leng = jiedian.size();
		// An element with no "control" children adds no "control" key and returns null.
		if(leng == 0){
			return null;
		}
		Element et = null;
		JSONArray jsonArr = new JSONArray();
		String file_name = "";
		
        for (int i = 0; i < leng; i++) {
			et = (Element) jiedian.get(i);
			// Only the first control's file_name attribute names the whole result.
			if(i == 0){
				String str = getValue(et, "file_name");
				int index = str.indexOf(".");
				if(index != -1){
					str = str.substring(0,index);
				}
				file_name = str;
			}
			// Each child goes through toJson, which calls back into this method, so nesting depth
			// follows the XML.
			jsonArr.add(toJson(et));
		}
		json.put("control", jsonArr);
        return file_name;
    }
    
    public static JSONObject toJson(Element et){
		String type = et.getAttributeValue("type");
		JSONObject json = new JSONObject();
		String str = getValue(et, "file_name");
		int index = str.indexOf(".");
		if(index != -1){
			str = str.substring(0,index);
		}
		String file_name = str;
		json.put("x", getValue(et, "x"));
		json.put("y", getValue(et, "y"));
		json.put("ox", getValue(et, "ox"));
		json.put("oy", getValue(et, "oy"));
		json.put("scalex", getValue(et, "scalex"));
		json.put("scaley", getValue(et, "scaley"));
		if(type.equals("panel")){
			str = getValue(et, "panel_type");
			// A panel_type of "default" is written as "panel"; any other panel_type, such as
			// "list", is kept as it is.
			if(str.equals("default")){
				str = "panel";
			}
			json.put("type", str);
			if(str.equals("list")||str.equals("listItem")){
				json.put("width", getValue(et, "width"));
				json.put("height", getValue(et, "height"));
			}
			str = getValue(et, "name");
			// Falls back to the control's file_name without its extension when no name attribute
			// is present.
			json.put("name", str!=null?str:file_name);
		}else if(type.equals("image")){
			json.put("type", getValue(et, "type"));
			str = getValue(et, "image");
			int startIndex = str.indexOf("image/");
			if(startIndex==-1){
				startIndex = 0;
			}
			index = str.indexOf(".");
			if(index!=-1){
				// The cut starts at "image/" and keeps that prefix, so "res/image/bg.png" becomes
				// "image/bg"; a path with no dot is kept whole.
				str = str.substring(startIndex,index);
			}
			json.put("name", str);
		}else if(type.equals("button")){
			json.put("type", getValue(et, "type"));
			json.put("name", getValue(et, "name"));
			str = getValue(et, "btnUp_image");
			int index1 = str.indexOf("/");
			int index2 = str.indexOf(".");
			// The text between the first slash and the first dot is kept, so "ui/ok_up.png"
			// becomes "ok_up".
			json.put("btnUp", str.substring(index1+1,index2));
			str = getValue(et, "btnDown_image");
			index1 = str.indexOf("/");
			index2 = str.indexOf(".");
			json.put("btnDown", str.substring(index1+1,index2));
		}else if(type.equals("text")){
			json.put("type", getValue(et, "type"));
			json.put("name", getValue(et, "name"));
			json.put("text_type", getValue(et, "text_type"));
			json.put("font_type", getValue(et, "font_type"));			
			// The hex colour is stored as an integer, so "#FF0000" becomes 16711680.
			json.put("font_color", Integer.parseInt(getValue(et, "font_color").replace("#", ""),16));
			json.put("font_size", getValue(et, "font_size"));
			json.put("text_word", getValue(et, "text_word"));
			json.put("text_auto", getValue(et, "text_auto"));
			json.put("width", getValue(et, "width"));
			json.put("height", getValue(et, "height"));
		}
		// Child controls are added to this same object under "control"; the returned name is not
		// used here.
		jsonList(et,json);
		return json;
	}
	
	public static boolean isNum(String str){  
		// Accepts an optional sign followed by digits with an optional decimal part, or a decimal
		// part with no leading digits, such as "-3.5" or ".25".
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$"); 
	}
	
	public static String getValue(Element et,String type) {
		// Returns the raw attribute text, or null when the element has no such attribute.
		return et.getAttributeValue(type);
	}
}
