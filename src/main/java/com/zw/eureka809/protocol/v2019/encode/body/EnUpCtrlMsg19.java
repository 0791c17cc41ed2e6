package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.CtrlMsgAck;
import com.zw.common.domain.t809.body.module.TakePhotoAck;
import com.zw.common.domain.t809.body.module.TravelDataAck;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.utils.T809EnMsgUtils;

import io.netty.buffer.ByteBuf;

/**
 * 车辆监管消息应答 (0x1500, 2019): plate, colour, data type, length as EnMainVehicleInfo19, then
 * SOURCE_DATA_TYPE, SOURCE_MSG_SN and the answer
 */
public class EnUpCtrlMsg19 extends EnMainVehicleInfo19 {

    public EnUpCtrlMsg19(T809Message msg, T809PlatformParam t809PlatformParam) {
        super(msg, t809PlatformParam);
    }

    @Override
    protected void setModule(ByteBuf body) {
        // With no data, neither the source fields nor an answer are written, so the payload is
        // empty.
        if (module == null) {
            return;
        }
        writeSource(body, mainVehicleInfo);
        writeCtrlAck(body, mainVehicleInfo.getDataType(), module, t809PlatformParam, true);
    }

    /**
     * SOURCE_DATA_TYPE and SOURCE_MSG_SN of a 2019 answer; without them the answered type is the
     * request type 0x9X0Y of the answer 0x1X0Y, and the serial 0
     */
    static void writeSource(ByteBuf body, MainVehicleInfo info) {
        Integer sourceDataType = info.getSourceDataType();
        // For example, 0x1502 + 0x8000 = 0x9502.
        body.writeShort(sourceDataType == null ? info.getDataType() + 0x8000 : sourceDataType);
        body.writeInt(info.getSourceMsgSn() == null ? 0 : info.getSourceMsgSn());
    }

    /**
     * The 0x1501-0x1505 answers after the source fields (2019) or the head (2011); they differ only
     * in the GNSS block of 0x1502 and the MSG_ID of the 2011 0x1503. Shared with EnMainVehicleInfo.
     */
    public static void writeCtrlAck(ByteBuf body, int dataType, Object module, T809PlatformParam param, boolean v2019) {
        // The module is copied through JSON so that each case can read it as its own answer class.
        String json = JSON.toJSONString(module);
        switch (dataType) {
            case 0x1501:
            case 0x1503:
            case 0x1505:
                //车辆单向监听应答, 下发车辆报文应答, 车辆应急接入监管平台应答
                CtrlMsgAck ack = JSON.parseObject(json, CtrlMsgAck.class);
                // Only the 2011 0x1503 answer carries MSG_ID before RESULT.
                if (dataType == 0x1503 && !v2019) {
                    body.writeInt(ack.getMsgId().intValue());
                }
                body.writeByte(ack.getResult());
                break;
            case 0x1502:
                //车辆拍照应答; a failed answer may carry no position or photo
                TakePhotoAck photoAck = JSON.parseObject(json, TakePhotoAck.class);
                body.writeByte(photoAck.getPhotoRspFlag());
                // A missing position is written as an empty VehicleGps, so the GNSS block keeps
                // its fixed size.
                VehicleGps gps = photoAck.getGps() == null ? new VehicleGps() : photoAck.getGps();
                if (v2019) {
                    T809EnMsgUtils.setVesion2019Gps(gps, body, param);
                } else {
                    T809EnMsgUtils.setVesion2011Gps(gps, body);
                }
                body.writeByte(photoAck.getLensId());
                // A missing photo gives PHOTO_LEN 0.
                byte[] photo = photoAck.getPhoto() == null ? new byte[0] : photoAck.getPhoto();
                // PHOTO_LEN comes before SIZE_TYPE and TYPE. The photo bytes follow last.
                body.writeInt(photo.length);
                body.writeByte(photoAck.getSizeType());
                body.writeByte(photoAck.getType());
                body.writeBytes(photo);
                break;
            case 0x1504:
                //上报车辆行驶记录应答
                TravelDataAck travelAck = JSON.parseObject(json, TravelDataAck.class);
                // Missing travel data gives a length of 0.
                byte[] travelData = travelAck.getTravelData() == null ? new byte[0] : travelAck.getTravelData();
                body.writeByte(travelAck.getCommandType());
                body.writeInt(travelData.length);
                body.writeBytes(travelData);
                break;
            // Other types write nothing after the source fields.
            default:
                break;
        }
    }
}
