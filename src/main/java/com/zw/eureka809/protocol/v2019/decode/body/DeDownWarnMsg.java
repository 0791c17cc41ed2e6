/*
 * Decodes the body of a downward warning message from a Netty buffer into a BranchVehicleInfo,
 * whose data field holds a module chosen by the message's data type. The constructor reads in a
 * fixed order. For protocol type 2302 it may first read a plate and color, then it reads the data
 * type and data length. For protocol types 1011 and 27 it then reads a plate and color unless the
 * data type excludes them. Last it reads the module. The fields are read one after another, so the
 * order of calls mirrors the byte layout. getMsgBody returns the object the constructor filled.
 */
package com.zw.eureka809.protocol.v2019.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.ReadyWarn;
import com.zw.common.domain.t809.body.module.SupervisionReq;
import com.zw.common.domain.t809.body.module.WarnMsgCheckReq;
import com.zw.common.domain.t809.body.module.WarnMsgFilelistReq;
import com.zw.common.domain.t809.body.module.WarnMsgFilelistReq_Sh;
import com.zw.common.domain.t809.body.module.WarnMsgStaticsReq;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

public class DeDownWarnMsg implements T809DeCodeBody  {

    /**
     * Platform protocol type. It decides where the plate and color sit: before the data type for
     * 2302, after the length for 1011 and 27. It also sets the width of the 0x9404 info id.
     */
    private final Integer protocolType;

    /**
     * Filled across the constructor and setMainModule. The 0x9402 and 0x9403 branch overwrites its
     * plate and color.
     */
    private final BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();

    /**
     * 解码
     * 注意：首字节为 0x94 的业务类型需要特殊处理
     *
     * @param content       消息内容
     * @param platformParam 平台参数
     */
    public DeDownWarnMsg(ByteBuf content, T809PlatformParam platformParam) {
        this.protocolType = platformParam.getProtocolType();

        // Peeks at the next byte with an absolute getByte, which leaves the reader index
        // unchanged. For 2302, a leading 0x94 is the high byte of a data type such as 0x9401, so
        // no plate prefix is read. Example: bytes 0x94 0x01… skip the plate, and the data type
        // decodes as 0x9401.
        byte firstByte = content.getByte(content.readerIndex());
        if (protocolType == 2302 && firstByte != (byte) 0x94) {
            vehicleInfo.setVehicleNo(CoderUtil.getGbkOrAsciiStringBy(content, 21));
            vehicleInfo.setVehicleColor(CoderUtil.getByte(content));
        }
        vehicleInfo.setDataType(CoderUtil.getShort(content));
        vehicleInfo.setDataLength(CoderUtil.getInt(content));
        // For these protocol types the plate and color follow the length field rather than
        // preceding the data type.
        if (protocolType == 1011 || protocolType == 27) {
            getVehicleNoAndColor(this.vehicleInfo.getDataType(), content);
        }

        vehicleInfo.setData(setMainModule(this.vehicleInfo.getDataType(), content));
    }

    /**
     * 解码当业务类型为0x9401,0x9410,0x9421时，车牌号和车牌颜色不属于消息包体的数据
     *
     * @param dataType 数据类型
     * @param content  消息内容
     */
    private void getVehicleNoAndColor(Integer dataType, ByteBuf content) {
        // For 0x9401, 0x9410 and 0x9421 nothing is read here, so vehicleInfo's plate and color
        // stay unset at this point. Every other type consumes a 21-byte plate and one color byte.
        switch (dataType) {
            case 0x9401:
            case 0x9410:
            case 0x9421:
                break;
            default:
                vehicleInfo.setVehicleNo(CoderUtil.getGbkOrAsciiStringBy(content, 21));
                vehicleInfo.setVehicleColor(CoderUtil.getByte(content));
                break;
        }
    }

    /**
     * 根据不同的业务类型来选择相应的数据体
     *
     * @param dataType 数据类型
     * @param content  消息内容
     */
    private MainModule setMainModule(Integer dataType, ByteBuf content) {
        // Created before the switch but used only by the 0x9404 branch.
        WarnMsgFilelistReq warnMsgFilelistReq = new WarnMsgFilelistReq();
        switch (dataType) {
            case 0x9401: {
                SupervisionReq supervisionReq = new SupervisionReq();
                // The supervision request is an 11-byte platform id, warn time, inner data type,
                // serial number, end time and level. Then come GBK strings of 16, 20 and 32 bytes.
                supervisionReq.setPlatformId(CoderUtil.getGbkOrAsciiStringBy(content, 11));
                supervisionReq.setWarnTime(CoderUtil.getLong(content));
                supervisionReq.setDataType(CoderUtil.getShort(content));
                supervisionReq.setMsgSn(CoderUtil.getInt(content));
                supervisionReq.setSupervisionEndTime(CoderUtil.getLong(content));
                supervisionReq.setSupervisionLevel(CoderUtil.getByte(content));
                supervisionReq.setSupervisor(CoderUtil.getGBKString(content, 16));
                supervisionReq.setSupervisionTel(CoderUtil.getGBKString(content, 20));
                supervisionReq.setSupervisionEmal(CoderUtil.getGBKString(content, 32));
                return supervisionReq;
            }
            case 0x9402:
            case 0x9403: {
                ReadyWarn readyWarn = new ReadyWarn();
                readyWarn.setPlatformId(CoderUtil.getGbkOrAsciiStringBy(content, 11));
                readyWarn.setWarnType(CoderUtil.getShort(content));
                readyWarn.setWarnTime(CoderUtil.getLong(content));
                // 开始时间
                readyWarn.setStartTime(CoderUtil.getLong(content));
                // 结束时间
                readyWarn.setEndTime(CoderUtil.getLong(content));
                // These types carry their own 21-byte plate and color inside the body.
                readyWarn.setVehicleNo(CoderUtil.getGbkOrAsciiStringBy(content, 21));
                readyWarn.setVehicleColor(CoderUtil.getByte(content));
                readyWarn.setCoverPlatformId(CoderUtil.getGbkOrAsciiStringBy(content, 11));
                readyWarn.setDrvLineId(CoderUtil.getInt(content));
                readyWarn.setWarnLength(CoderUtil.getInt(content));
                int warnLength = readyWarn.getWarnLength();
                // Rejects a negative length or one longer than the bytes left before reading the
                // GBK text. Example: warnLength 50 with 30 readable bytes throws
                // IndexOutOfBoundsException, which propagates out of the constructor.
                if (warnLength < 0 || warnLength > content.readableBytes()) {
                    throw new IndexOutOfBoundsException("报警信息长度超出范围: " + warnLength);
                }
                readyWarn.setWarnContent(CoderUtil.getGBKString(content, warnLength));

                // Copies the plate from the body into the outer vehicle info, because the header
                // path for these types may not have set it.
                vehicleInfo.setVehicleNo(readyWarn.getVehicleNo());
                vehicleInfo.setVehicleColor(readyWarn.getVehicleColor());

                return readyWarn;
            }
            case 0x9404: {
                String infoId;
                // The info id width depends on protocolType: 40 bytes for 27 and 1011, 32 GBK
                // bytes for 2302, and 21 GBK bytes otherwise.
                switch (protocolType) {
                    case 27:
                    case 1011: {
                        infoId = CoderUtil.getGbkOrAsciiStringBy(content, 40);
                        break;
                    }
                    case 2302: {
                        infoId = CoderUtil.getGBKString(content, 32);
                        break;
                    }
                    default: {
                        infoId = CoderUtil.getGBKString(content, 21);
                        break;
                    }
                }
                warnMsgFilelistReq.setInfoId(infoId);
                return warnMsgFilelistReq;
            }
            case 0x9405: {
                WarnMsgCheckReq warnMsgCheckReq = new WarnMsgCheckReq();
                warnMsgCheckReq.setWarnType(CoderUtil.getShort(content));
                warnMsgCheckReq.setWarnTime(CoderUtil.getLong(content));
                return warnMsgCheckReq;
            }
            case 0x9406:
            case 0x9410: {
                // 0x9406 and 0x9410 share one layout: a start time then an end time.
                WarnMsgStaticsReq warnMsgStaticsReq = new WarnMsgStaticsReq();
                warnMsgStaticsReq.setStartTime(CoderUtil.getLong(content));
                warnMsgStaticsReq.setEndTime(CoderUtil.getLong(content));
                return warnMsgStaticsReq;
            }
            case 0x9421: {
                WarnMsgFilelistReq_Sh req = new WarnMsgFilelistReq_Sh();
                // The info id is read as an int and stored as decimal text, e.g. 12 becomes "12".
                // The plate and color go into req, not vehicleInfo.
                req.setInfoId(CoderUtil.getInt(content).toString());
                req.setVehicleNo(CoderUtil.getGBKString(content, 21));
                req.setVehicleColor(CoderUtil.getByte(content));
                return req;
            }
            default:
                // An unlisted data type leaves the data field null and the rest of the buffer
                // unread.
                return null;
        }
    }


    @Override
    public T809MsgBody getMsgBody() {
        // Returns the same instance the constructor filled, not a copy.
        return this.vehicleInfo;
    }
}
