#!/usr/bin/env python3
"""Build the binary data assets of the FA80 vehicle range: src/main/assets/VelrezoDiag.db (the
tables SqliteP reads) and the four placeholder user-manual PDFs that PdfReaderActivity opens.
Run from the checkout root:  python3 scripts/make-db.py

Every table is named FA80_<REALNAME>_<LINE>_<SUFFIX>; its columns are in the order SqliteP reads
them by position. The ECU answers to these rows (VIN, versions, DTCs, freeze frames, live values,
IO control) are in src/main/res/xml/uds_test.xml; keep both in step.
"""
import os
import sqlite3

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
VEHICLE = 'FA80'

SPEC_COLS = ['PARA_NAME', 'DIC_NAME', 'PARA_TYPE', 'PARA_UNIT', 'TRUE_PARSE', 'FALSE_PARSE', 'DISCRETE_PAESE', 'MEMO']
COLUMNS = {
    'INFO_SVC': ['PARA_NAME', 'DID', 'MODE'],
    'INFO_DID': ['PARA_NAME', 'BYTE_START', 'BYTE_LENGTH', 'MIN_LENGTH', 'MAX_LENGTH', 'TERMINATION', 'BIT_POSITION',
                 'BIT_LENGTH', 'VALUE_TYPE', 'ENCODING_TYPE', 'DISPLAY_TYPE', 'BYTE_ORDER', 'BYTE_MASK', 'PARA_TYPE',
                 'FACTOR', 'VOFFSET', 'DATA_CLASS', 'MEMO'],
    'INFO_SPEC': SPEC_COLS,
    'PARA_SVC': ['PARA_NAME', 'DID', 'MODE'],
    'PARA_DID': ['PARA_NAME', 'BYTE_START', 'BYTE_LENGTH', 'MIN_LENGTH', 'MAX_LENGTH', 'TERMINATION', 'BIT_POSITION',
                 'BIT_LENGTH', 'VALUE_TYPE', 'ENCODING_TYPE', 'DISPLAY_TYPE', 'BYTE_ORDER', 'BYTE_MASK', 'PRECISION',
                 'MIN', 'MAX', 'PARA_TYPE', 'FACTOR', 'VOFFSET', 'DATA_CLASS', 'MEMO'],
    'PARA_SPEC': SPEC_COLS,
    'IOC_GROUP': ['NAME', 'DID'],
    'IOC_DID': ['GROUP_ID', 'PARA_NAME', 'BYTE_START', 'BYTE_LENGTH', 'BIT_POSITION', 'BIT_LENGTH',
                'CONTROL_BYTE_VALUE', 'CONTROL_BYTE_POSITION', 'VALUE_TYPE', 'BYTE_ORDER', 'TYPE', 'FACTOR', 'VOFFSET',
                'PRASE', 'MEMO', 'UNIT', 'MAX_VALUE', 'MIN_VALUE', 'STEP', 'DATA_CLASS'],
    'DTC_DID': ['BYTE_TYPE', 'BYTE_START', 'BYTE_LENGTH', 'STATUS_LENGTH', 'VALUE_MASK', 'REQUEST', 'MEMO', 'RESPONSE'],
    'DTC': ['DTC_NAME', 'DTC_CODE', 'DSP_NAME', 'DATA_CLASS', 'SERVICE_TIPS', 'SERVICE_TIPS_CH', 'HELP_INFO',
            'HELP_INFO_CH', 'MEMO'],
    'FREEZEFRAME_SVC': ['PARA_NAME', 'DID', 'DTC_FIELD_START_BYTE', 'DTC_FIELD_BYTE_LENGTH'],
    'FREEZEFRAME_DID': ['PARA_NAME', 'DID', 'BYTE_START', 'BYTE_LENGTH', 'BIT_POSITION', 'BIT_LENGTH', 'VALUE_TYPE',
                        'ENCODING_TYPE', 'DISPLAY_TYPE', 'BYTE_ORDER', 'BYTE_MASK', 'PRECISION', 'PARA_TYPE', 'FACTOR',
                        'VOFFSET', 'MEMO'],
    'FREEZEFRAME_SPEC': SPEC_COLS,
    'VCI': ['PARA_NAME', 'PARA_VALUE', 'PARA_TYPE', 'NOT_DEFAULT', 'MEMO'],
}


def info_did(name, start, length, bits, value_type='A_ASCIISTRING', enc='ASCII', disp='ASCII', para_type='IDENTICAL'):
    return [name, start, length, length, length, '', '0', bits, value_type, enc, disp, 'motorola', '', para_type,
            '1', '0', '', '']


def para_did(name, length, bits, precision, vmin, vmax, para_type, factor, offset):
    return [name, '3', length, length, length, '', '0', bits, 'A_UINT32', 'UNSIGNED', 'DEC', 'motorola', '', precision,
            vmin, vmax, para_type, factor, offset, '', '']


def spec(name, para_type, unit='', discrete=''):
    return [name, '', para_type, unit, '', '', discrete, '']


def ff_did(name, did, length, bits, precision, factor, offset):
    return [name, did, '0', length, '0', bits, 'A_UINT32', 'UNSIGNED', 'DEC', 'motorola', '', precision, 'LINEAR',
            factor, offset, '']


def vci(phys_req_id):
    return [['CP_Baudrate', '500000', 'INT', '0', ''],
            ['CP_RequestAddrMode', '1', 'INT', '0', ''],
            ['CP_CanPhysReqId', phys_req_id, 'INT', '0', ''],
            ['CP_CanFuncReqId', '2015', 'INT', '0', '']]


ON_OFF = '{"0":"Off","1":"On"}'

# ECU table name (REALNAME_LINE) -> rows per table suffix; a suffix left out is an empty table
ECUS = {
    'VCU_CAN': {
        'INFO_SVC': [['VINDataIdentifier', '22F190', 'UDS'],
                     ['Software version', '22F195', 'UDS'],
                     ['Hardware version', '22F193', 'UDS'],
                     ['ECU serial number', '22F18C', 'UDS']],
        'INFO_DID': [info_did('VINDataIdentifier', '3', '17', '136'),
                     info_did('Software version', '3', '8', '64'),
                     info_did('Hardware version', '3', '7', '56'),
                     info_did('ECU serial number', '3', '10', '80')],
        'INFO_SPEC': [spec('VINDataIdentifier', 'IDENTICAL'), spec('Software version', 'IDENTICAL'),
                      spec('Hardware version', 'IDENTICAL'), spec('ECU serial number', 'IDENTICAL')],
        'PARA_SVC': [['Vehicle speed', '22D001', 'UDS'],
                     ['Battery voltage', '22D002', 'UDS'],
                     ['Motor temperature', '22D003', 'UDS'],
                     ['Gear position', '22D004', 'UDS']],
        'PARA_DID': [para_did('Vehicle speed', '2', '16', '1', '0', '200', 'LINEAR', '0.1', '0'),
                     para_did('Battery voltage', '1', '8', '1', '0', '20', 'LINEAR', '0.1', '0'),
                     para_did('Motor temperature', '1', '8', '0', '-40', '150', 'LINEAR', '1', '-40'),
                     para_did('Gear position', '1', '8', '0', '', '', 'TEXTTABLE', '1', '0')],
        'PARA_SPEC': [spec('Vehicle speed', 'LINEAR', 'km/h'),
                      spec('Battery voltage', 'LINEAR', 'V'),
                      spec('Motor temperature', 'LINEAR', '°C'),
                      spec('Gear position', 'TEXTTABLE', '', '{"0":"Neutral","1":"Drive","2":"Reverse"}')],
        'IOC_GROUP': [['Headlamp', 'D201'], ['Horn', 'D202'], ['Cooling fan', 'D203']],
        'IOC_DID': [['1', 'Headlamp relay', '4', '1', '0', '8', '', '', 'A_UINT32', 'motorola', 'TEXTTABLE', '1', '0',
                     ON_OFF, '', '', '1', '0', '1', ''],
                    ['2', 'Horn relay', '4', '1', '0', '8', '', '', 'A_UINT32', 'motorola', 'TEXTTABLE', '1', '0',
                     ON_OFF, '', '', '1', '0', '1', ''],
                    ['3', 'Fan duty cycle', '4', '1', '0', '8', '', '', 'A_UINT32', 'motorola', 'LINEAR', '0.5', '0',
                     '', '', '%', '200', '0', '1', '']],
        'DTC_DID': [['readdtc', '3', '3', '1', '09', '190209', '', '5902'],
                    ['cleardtc', '', '', '', '', '14FFFFFF', '', '54']],
        'DTC': [['System voltage low', '056216', 'P0562-16', VEHICLE,
                 'Check the 12 V battery and its charging circuit.', '检查12V蓄电池及其充电回路。',
                 'The supply voltage stayed below the lower limit.', '供电电压持续低于下限。', ''],
                ['Control module communication bus off', 'C07300', 'U0073-00', VEHICLE,
                 'Check the CAN wiring and its terminating resistors.', '检查CAN线束及终端电阻。',
                 'The ECU left the CAN bus after repeated errors.', '控制器因连续错误退出CAN总线。', '']],
        'FREEZEFRAME_SVC': [['Vehicle speed', '190400000001', '2', '3'],
                            ['Battery voltage', '190400000001', '2', '3']],
        'FREEZEFRAME_DID': [ff_did('Vehicle speed', 'D001', '2', '16', '1', '0.1', '0'),
                            ff_did('Battery voltage', 'D002', '1', '8', '1', '0.1', '0')],
        'FREEZEFRAME_SPEC': [spec('Vehicle speed', 'LINEAR', 'km/h'), spec('Battery voltage', 'LINEAR', 'V')],
        'VCI': vci('2016'),
    },
    'TBOX_CAN': {
        'INFO_SVC': [['VINDataIdentifier', '22F190', 'UDS'],
                     ['Software version', '22F189', 'UDS'],
                     ['Hardware version', '22F191', 'UDS']],
        'INFO_DID': [info_did('VINDataIdentifier', '3', '17', '136'),
                     info_did('Software version', '3', '8', '64'),
                     info_did('Hardware version', '3', '6', '48')],
        'INFO_SPEC': [spec('VINDataIdentifier', 'IDENTICAL'), spec('Software version', 'IDENTICAL'),
                      spec('Hardware version', 'IDENTICAL')],
        'PARA_SVC': [['Signal strength', '22D101', 'UDS'],
                     ['Network status', '22D102', 'UDS']],
        'PARA_DID': [para_did('Signal strength', '1', '8', '0', '-113', '-51', 'LINEAR', '1', '-113'),
                     para_did('Network status', '1', '8', '0', '', '', 'TEXTTABLE', '1', '0')],
        'PARA_SPEC': [spec('Signal strength', 'LINEAR', 'dBm'),
                      spec('Network status', 'TEXTTABLE', '', '{"0":"Offline","1":"Online"}')],
        'DTC_DID': [['readdtc', '3', '3', '1', 'FF', '1902FF', '', '5902'],
                    ['cleardtc', '', '', '', '', '14FFFFFF', '', '54']],
        'DTC': [['Lost communication with vehicle control unit', 'C10000', 'U0100-00', VEHICLE,
                 'Check the CAN wiring to the vehicle control unit.', '检查至整车控制器的CAN线束。',
                 'No message from the vehicle control unit was received.', '未收到整车控制器的报文。', ''],
                ['GNSS antenna open circuit', '9A0113', 'B1A01-13', VEHICLE,
                 'Check the GNSS antenna and its connector.', '检查GNSS天线及其插接件。',
                 'The antenna circuit is open.', '天线回路断路。', '']],
        'FREEZEFRAME_SVC': [['Signal strength', '190400000001', '2', '3']],
        'FREEZEFRAME_DID': [ff_did('Signal strength', 'D101', '1', '8', '0', '1', '-113')],
        'FREEZEFRAME_SPEC': [spec('Signal strength', 'LINEAR', 'dBm')],
        'VCI': vci('1990'),
    },
    # the generic OBD "ECU" of the OBD functions (ObdFunctionSelectP): mode 09 vehicle information
    'OBD_CAN': {
        'INFO_SVC': [['VIN', '0902', 'OBD'], ['CAL ID', '0904', 'OBD']],
        'INFO_DID': [info_did('VIN', '3', '17', '136'), info_did('CAL ID', '3', '16', '128')],
        'INFO_SPEC': [spec('VIN', 'IDENTICAL'), spec('CAL ID', 'IDENTICAL')],
        'VCI': vci('2016'),
    },
}


def make_db(path):
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    con.execute('PRAGMA page_size = 1024')  # 30 small tables: keep the file small
    for ecu, tables in ECUS.items():
        for suffix, cols in COLUMNS.items():
            name = '%s_%s_%s' % (VEHICLE, ecu, suffix)
            con.execute('CREATE TABLE "%s" (ID INTEGER PRIMARY KEY, %s)' % (name, ', '.join(c + ' TEXT' for c in cols)))
            insert = 'INSERT INTO "%s" (%s) VALUES (%s)' % (name, ', '.join(cols), ', '.join('?' * len(cols)))
            for row in tables.get(suffix, []):
                assert len(row) == len(cols), (name, row)
                con.execute(insert, row)
    con.execute('PRAGMA user_version = 1')  # DBHelper's version, so SQLiteOpenHelper finds it current
    con.commit()
    con.execute('VACUUM')
    con.close()


def make_pdf(path, lines):
    """A one-page PDF (Helvetica text) with a correct cross-reference table."""
    text = 'BT /F1 18 Tf 72 760 Td 24 TL ' + ' '.join('(%s) Tj T*' % l for l in lines) + ' ET'
    objects = ['<< /Type /Catalog /Pages 2 0 R >>',
               '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> '
               '/Contents 4 0 R >>',
               '<< /Length %d >>\nstream\n%s\nendstream' % (len(text), text),
               '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    out = b'%PDF-1.4\n'
    offsets = []
    for i, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += ('%d 0 obj\n%s\nendobj\n' % (i, body)).encode('latin-1')
    xref = len(out)
    out += ('xref\n0 %d\n0000000000 65535 f \n' % (len(objects) + 1)).encode('latin-1')
    for off in offsets:
        out += ('%010d 00000 n \n' % off).encode('latin-1')
    out += ('trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objects) + 1, xref)).encode('latin-1')
    with open(path, 'wb') as f:
        f.write(out)


if __name__ == '__main__':
    os.makedirs(ASSETS, exist_ok=True)
    make_db(os.path.join(ASSETS, 'VelrezoDiag.db'))
    for name, edition in [('User_Manual.pdf', 'Chinese edition'), ('User_Manual_EN.pdf', 'English edition'),
                          ('US-User_Manual.pdf', 'US edition'), ('US-User_Manual_EN.pdf', 'US English edition')]:
        make_pdf(os.path.join(ASSETS, name), ['Diagnostic tester - user manual', '(%s, placeholder)' % edition])
