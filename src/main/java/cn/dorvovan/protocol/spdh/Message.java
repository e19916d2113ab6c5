/*
 * Holds one message's head and field list, packs them into a byte stream, and parses a received
 * stream back into them. On the wire, each field is a 0x1C separator followed by that FID's own
 * bytes, and the head, when set, comes first with no separator. The constructor deep-copies a
 * template list, so each Message can be filled without affecting the template or other messages.
 * getFID looks up fields by tag for both callers and parse. setHead must be called before formMsg
 * or parse for the head to be written or read.
 */
package cn.dorvovan.protocol.spdh;

import android.util.Log;

import cn.dorvovan.protocol.spdh.parse.FID;
import cn.dorvovan.protocol.spdh.parse.IHead;
import cn.dorvovan.protocol.spdh.parse.SFID;
import cn.dorvovan.protocol.spdh.parse.SFIDConfig;
import cn.dorvovan.protocol.spdh.utils.AppFileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 报文消息类
 */
public class Message {
    private IHead head;                // 消息头
    private List<FID> FIDS;            // 消息块
    /**
     * Written before every field. parse also treats the first occurrence as the end of the head.
     */
    public static final byte FS = 0x1C; // 域分割符

    /**
     * 生成一份包含在FIDS中的FID复本，软件开发者不能修改传入对象FIDS，不能存放别的业务域的信息
     *
     * @param fids 一份指定各个域格式的参考对象，填写软件开发者需要的特征信息
     */
    public Message(List<FID> fids) {
        // Only the copy is stored, so filling this message leaves the template list and other
        // messages built from it unchanged.
        FIDS = cloneNewObject(fids);
    }

    /**
     * 克隆新的对象
     *
     * @param fids 需要克隆的对象
     * @return
     */
    public static List<FID> cloneNewObject(List<FID> fids) {
        List<FID> newFids = new ArrayList<FID>();

        for (FID iter_fid : fids) {
            // Only the layout attributes set below are carried over; any other state on the new
            // FID or SFID is whatever the no-argument constructors give. Sub-field configuration
            // is copied only when present, and then gets its own new SFID list.
            FID newFid = new FID();
            newFid.setAlignType(iter_fid.getAlignType());
            newFid.setEncrypt(iter_fid.isEncrypt());
            newFid.setFixed(iter_fid.isFixed());
            newFid.setLen(iter_fid.getLen());
            newFid.setPadding(iter_fid.getPadding());
            newFid.setTag(iter_fid.getTag());

            newFids.add(newFid);

            if (iter_fid.getSfidConfig() != null) {
                SFIDConfig sc = new SFIDConfig();
                sc.setWithoutTailSprt(iter_fid.getSfidConfig().isWithoutTailSprt());
                sc.setHeadSprt(iter_fid.getSfidConfig().getHeadSprt());
                sc.setScreened(iter_fid.getSfidConfig().getScreened());
                sc.setTailSprt(iter_fid.getSfidConfig().getTailSprt());

                List<SFID> newSfids = new ArrayList<SFID>();
                for (SFID sfid : iter_fid.getSfidConfig().getSFIDS())//SFID为子域
                {
                    SFID newSfid = new SFID();
                    newSfid.setAlignType(sfid.getAlignType());
                    newSfid.setFixed(sfid.isFixed());
                    newSfid.setLen(sfid.getLen());
                    newSfid.setPadding(sfid.getPadding());
                    newSfid.setTag(sfid.getTag());

                    newSfids.add(newSfid);
                }

                sc.setSFIDS(newSfids);
                newFid.setSfidConfig(sc);
            }
        }

        return newFids;
    }

    /**
     * 按tag获取一个FID对象
     *
     * @param tag 域id
     * @return 为null表示并不存在这个域
     */
    public FID getFID(char tag) {
        if (null == FIDS) {
            return null;
        }

        // A linear scan returns the first match, so if two fields share a tag, the later one
        // cannot be reached by tag.
        for (FID iter_fid : FIDS) {
            if (tag == iter_fid.getTag()) {
                return iter_fid;
            }
        }

        return null;
    }

    /**
     * 构建报文, 组包时按FIDS里面的顺序组包
     *
     * @return 为null表示组包失败
     */
    public byte[] formMsg() {
        // The whole message, separators included, must fit in 4096 bytes. Longer output throws an
        // index-out-of-bounds exception rather than growing the buffer.
        byte[] bf = new byte[4096];
        int index = 0;

        if (AppFileUtils.checkPermisson() == false) {
            Log.e("MessageFactory", "===========no permission===========");
            return null;
        }

        if (head != null) {
            byte[] head_bf = head.formMsg();
            System.arraycopy(head_bf, 0, bf, index, head_bf.length);
            index += head_bf.length;
        }

        for (FID iter_fid : FIDS) {
            // Two passes push encrypted fields to the end. Fields A (plain), B (encrypted) and C
            // (plain) in that order pack as head, FS A, FS C, FS B.
            if (iter_fid.isEncrypt()) //跳过需要加密的域
            {
                continue;
            }

            byte[] tmp = iter_fid.formMsg();
            // A field that produces null adds no separator, so an absent field leaves no empty
            // slot on the wire.
            if (tmp == null) {
                continue;
            }

            bf[index++] = Message.FS;
            System.arraycopy(tmp, 0, bf, index, tmp.length);
            index += tmp.length;
        }

        //把加密的域放在最后面
        for (FID iter_fid : FIDS) {
            if (iter_fid.isEncrypt() == false) //跳过非加密域
            {
                continue;
            }

            byte[] tmp = iter_fid.formMsg();
            if (tmp == null) {
                continue;
            }

            bf[index++] = Message.FS;
            System.arraycopy(tmp, 0, bf, index, tmp.length);
            index += tmp.length;
        }

        return Arrays.copyOfRange(bf, 0, index);
    }

    /**
     * 解析报文数据
     *
     * @param data   报文数据
     * @param offset 偏移量
     * @return true成功 false失败
     */
    public boolean parse(byte[] data, int offset) {
        if (AppFileUtils.checkPermisson() == false) {
            Log.e("MessageFactory", "===========no permission");
            return false;
        }

        int i = offset;
        int j;

        // At least 6 bytes from offset are required before any separator search starts.
        if ((null == data) || ((offset + 6) > data.length)) {
            Log.e("MessageFactory", "date error");
            return false;
        }

        // 寻找第一个域分割符
        for (j = i; j < (data.length - 2); ++j) {
            if (data[j] == Message.FS) {
                break;
            }
        }

        // 没有分割符则无数据域
        if (j == (data.length - 2)) {
            // With no separator found, head.parse receives everything from offset on.
            if (null != head) {
                head.parse(Arrays.copyOfRange(data, offset, data.length));
            }
            return true;
        }

        // 解析头域
        if (null != head) {
            byte[] headData = Arrays.copyOfRange(data, i, j);
            head.parse(headData);
        }

        // 解析每个域
        i = j++;
        for (; ; ++j) {
            // 没有下一个参数了，或当前已经是最后参数
            // i为当前参数分隔符
            if ((j >= data.length) || (data[j] == Message.FS)) {
                // A separator followed directly by another separator, or by the end of the array,
                // has no tag byte and fails the parse.
                if ((j - i) < 2) {
                    Log.e("MessageFactory", "date error");
                    return false;
                }
                // For bytes FS 'A' '1' '2' FS, the tag is 'A' and the data is "12". A tag with no
                // matching FID is skipped silently. A matching FID that fails to parse fails the
                // whole message, but fields parsed earlier keep their values.
                char tag = (char)(data[i + 1] & 0xFF);
                FID fid = getFID(tag);
                byte[] fieldData = Arrays.copyOfRange(data, i + 2, j);
                if (null != fid) {
                    if (!fid.parse(fieldData)) {
                        Log.e("MessageFactory", "parseConfig message error");
                        return false;
                    }
                }

                i = j;

                // 后为TPDU及结束符
                if (i >= (data.length - 2)) {
                    break;
                }
            }
        }

        return true;
    }

    /**
     * 设置消息头域
     *
     * @param head 新的消息头
     */
    public void setHead(IHead head) {
        this.head = head;
    }
}
