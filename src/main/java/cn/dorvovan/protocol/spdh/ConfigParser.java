/*
 * Builds a MessageFactory from an XML layout description, read either from a file path or from a
 * stream the caller supplies. Both entry points go through parse, which reads the DOM with
 * external entity and external DTD loading turned off. It then collects every FID element,
 * converts each with FID.parseConfig and hands the resulting list to the factory. Every failure
 * returns null, from the permission check and a missing file to XML errors or one bad FID, so
 * callers must check for null.
 */
package cn.dorvovan.protocol.spdh;

import android.util.Log;

import cn.dorvovan.protocol.spdh.parse.FID;
import cn.dorvovan.protocol.spdh.utils.AppFileUtils;
import cn.dorvovan.protocol.spdh.utils.XmlOper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 报文配置文件解析类
 */
public class ConfigParser {
    private static final String TAG = "ConfigParser";
    /**
     * 根据文件全路径，创建MessageFactory对象
     *
     * @param filePath 文件全路径
     * @return MessageFactory创建的对象
     */
    public static MessageFactory creatFromConfig(String filePath) {
        // If checkPermisson returns false, the file is never touched.
        if (AppFileUtils.checkPermisson() == false) {
            Log.e(TAG, "===========no permission");
            return null;
        }
        File file = new File(filePath);

        //判断文件是否存在
        if (!file.exists()) {
            Log.e(TAG, "file not exists");
            return null;
        }
        try {
            // parse catches its own XML and IO errors and returns null, so a null mft here means
            // the content was rejected. The stream is closed before returning either way. A file
            // that exists but cannot be opened, or a failing close, also ends in null.
            InputStream inputStream = new FileInputStream(file);
            MessageFactory mft = parse(inputStream);
            inputStream.close();
            // 创建消息对象
            return mft;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("creatFromConfig FileNotFoundException->");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("creatFromConfig IOException->");
            return null;
        }
    }

    /**
     * 根据输入流，创建MessageFactory对象
     *
     * @param inputStream 输入流
     * @return MessageFactory创建的对象
     * @notice 使用完一定要关闭输入流
     */
    public static MessageFactory creatFromStream(InputStream inputStream) {

        // The result is null when the XML cannot be read, has no FID entries, or contains a FID
        // that parseConfig rejects.
        return parse(inputStream);

    }

    /**
     * 解析xml文件
     *
     * @param inputStream 文件对应的输入流
     * @return 消息对象
     */
    private static MessageFactory parse(InputStream inputStream) {
        MessageFactory mft = new MessageFactory();
        List<FID> FIDS = new ArrayList<>();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 不加载外部实体和外部DTD
            String[] disabledFeatures = {
                    "http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities",
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
            // Each feature is switched off on its own so a parser lacking one of them still gets
            // the others. An unsupported feature is skipped rather than failing the whole load.
            for (String feature : disabledFeatures) {
                try {
                    factory.setFeature(feature, false);
                } catch (ParserConfigurationException ignored) {
                    // 当前解析器不支持该特性
                }
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            // 得到xml对应的document
            Document dt = db.parse(inputStream);
            // 根元素
            Element root = dt.getDocumentElement();
            // 查找FID列表
            Element[] fieldItems = XmlOper.getElementsByName(root, "FID");
            // A document with no FID elements is treated as a configuration error, not as an empty
            // layout.
            if ((null == fieldItems) || (0 == fieldItems.length)) {
                Log.e("MessageFactory", "config error");
                return null;
            }

            // Loading is all or nothing: the first FID for which parseConfig returns null discards
            // everything collected so far. FIDS keeps document order, which Message.formMsg later
            // uses as the packing order.
            for (Element fieldItem : fieldItems) {
                FID fid = FID.parseConfig(fieldItem);
                if (null == fid) {
                    return null;
                }
                FIDS.add(fid);
            }

            mft.setFIDS(FIDS);
            // 创建消息对象
            return mft;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取版本名称
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        return "1.0";
    }
}
